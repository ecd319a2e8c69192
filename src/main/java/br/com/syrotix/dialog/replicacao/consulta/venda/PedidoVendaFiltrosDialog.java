/*
 * Fills the sales-query filter dialog from a PedidoVendaConsultaDB and writes the edited values
 * back into it. onCarregarCampos copies origin, company, customer, period and dates into the
 * Campos map. onViewCriada hides the server switch for users without the server-query permission
 * and wires the two lookup fields to the record searches, whose results come back through
 * mOnConsulta. onAplicarCampos validates the dates and sets everything on the same query object.
 */
package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.view.ConsultaView;

import java.util.Date;

/**
 * Filtros da consulta de vendas: origem (aparelho ou servidor, só para quem pode consultar pedidos
 * no servidor), empresa, cliente, período (emissão ou baixa) e datas. O vendedor fica o da tela
 * (controle de visualização de vendas).
 */
public class PedidoVendaFiltrosDialog extends FiltrosDialog {
    /**
     * Keys of the Campos map; each has the same name as its view id in the layout.
     */
    private static final String SERVIDOR = "PedidoVendaFiltros_swServidor";
    private static final String EMPRESA = "PedidoVendaFiltros_getlookupEmpresa";
    private static final String CLIENTE = "PedidoVendaFiltros_getlookupCliente";
    private static final String PERIODO = "PedidoVendaFiltros_spPeriodo";
    private static final String DATA_INICIAL = "PedidoVendaFiltros_getlookupDateInicial";
    private static final String DATA_FINAL = "PedidoVendaFiltros_getlookupDateFinal";

    private final PedidoVendaConsultaDB mConsulta;

    public PedidoVendaFiltrosDialog(Activity activity, FiltrosDialogListener listener, PedidoVendaConsultaDB consulta, View anchor) {
        super(activity, listener, anchor);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pedido_venda_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        // Stored as a boolean for the switch: true only when the query's origin is SERVIDOR.
        campos.put(SERVIDOR, mConsulta.getTipoConsulta() == PedidoConsultaDB.TipoConsultaOrigem.SERVIDOR);
        campos.put(EMPRESA, mConsulta.getEmpresaInteger());
        campos.put(EMPRESA + "_descricao", mConsulta.getEmpresaFantasia());
        campos.put(CLIENTE, mConsulta.getCadastroInteger());
        campos.put(CLIENTE + "_descricao", mConsulta.getCadastroFantasia());
        // The period is kept as its enum ordinal, so the spinner entries must follow PeriodoTipo's
        // order; onAplicarCampos maps the position back with values().
        campos.put(PERIODO, mConsulta.getPeriodo().ordinal());
        campos.put(DATA_INICIAL, mConsulta.getDataIni());
        campos.put(DATA_FINAL, mConsulta.getDataFim());
    }

    @Override
    protected void onViewCriada(View view) {
        if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_ConsultaPedidoServidor))
            view.findViewById(R.id.PedidoVendaFiltros_swServidor).setVisibility(View.GONE);

        view.findViewById(R.id.PedidoVendaFiltros_getlookupEmpresa).setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, getActivity(), mOnConsulta));
        view.findViewById(R.id.PedidoVendaFiltros_getlookupCliente).setOnClickListener(v -> ConsultaView.ConsultaCliente(v, getActivity(), mOnConsulta));
    }

    /** O cadastro escolhido na consulta vai para o campo que a abriu, com o nome ao lado. */
    private final DinamicaConsultaView.DinamicaConsultaResult mOnConsulta = (entidade, idComponente) -> {
        // The search may return any Number, such as a Long, so it is narrowed to int.
        Integer id = ((Number) entidade).intValue();
        String fantasia = null;
        // A record that fails to load or throws still fills the field with its id, just without a
        // name.
        try {
            CadastroLoockup cadastro = new CadastroLoockup();
            if (cadastro.LoadDB(id))
                fantasia = cadastro.getFantasia();
        } catch (Exception e) {
            fantasia = null;
        }
        setCampoLookup(idComponente, id, fantasia);
    };

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date inicial = (Date) campos.get(DATA_INICIAL);
        Date final_ = (Date) campos.get(DATA_FINAL);
        // Validated before any setter, so if validarPeriodo throws, the query keeps its previous
        // filters.
        validarPeriodo(inicial, final_, R.string.vendas_data_inicial_maior_final);

        mConsulta.setEmpresaInteger((Integer) campos.get(EMPRESA));
        mConsulta.setCadastroInteger((Integer) campos.get(CLIENTE));
        // A missing period falls back to index 0, the first PeriodoTipo constant; position 1
        // becomes values()[1].
        mConsulta.setPeriodo(PedidoConsultaDB.PeriodoTipo.values()[campos.get(PERIODO) == null ? 0 : (Integer) campos.get(PERIODO)]);
        mConsulta.setDataIni(inicial);
        mConsulta.setDataFim(final_);
        // Only an explicit TRUE selects SERVIDOR; false or a missing value gives DISPOSITIVO.
        mConsulta.setTipoConsulta(Boolean.TRUE.equals(campos.get(SERVIDOR)) ? PedidoConsultaDB.TipoConsultaOrigem.SERVIDOR : PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO);
    }
}
