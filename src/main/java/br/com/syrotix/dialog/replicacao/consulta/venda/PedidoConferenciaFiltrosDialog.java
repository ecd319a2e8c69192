/*
 * Filter dialog for order conference, built on PedidoFiltrosDialog. It loads company, client,
 * order type and seller from the PedidoConferenciaConsultaServidor, each with a "_descricao" key
 * for its display text. It also loads order number, period, dates and status. Company and client
 * use ConsultaView, while order type and seller use DinamicaConsultaView with SQL. getDescricao
 * supplies the order-type text for that field. On apply the period is checked before anything is
 * written back, and the enums travel as spinner positions.
 */
package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.replicador.consulta.PedidoConferenciaConsultaServidor;

import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.view.ConsultaView;

import java.util.Date;

/**
 * Filtros da conferência de pedidos: empresa, cliente, tipo de pedido, vendedor, número, período
 * (emissão ou baixa) com datas e status do pedido (posição 0 = todos). Um código que não é do
 * cadastro certo mantém o diálogo aberto com a mensagem.
 */
public class PedidoConferenciaFiltrosDialog extends PedidoFiltrosDialog {
    private final PedidoConferenciaConsultaServidor mConsulta;

    public PedidoConferenciaFiltrosDialog(Activity activity, FiltrosDialogListener listener, PedidoConferenciaConsultaServidor consulta, View anchor) {
        super(activity, listener, anchor);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pedido_conferencia_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        campos.put("PedidoConferenciaFiltros_lkpEmpresa", mConsulta.getEmpresaInteger());
        campos.put("PedidoConferenciaFiltros_lkpEmpresa_descricao", mConsulta.getEmpresaFantasia());
        campos.put("PedidoConferenciaFiltros_lkpCliente", mConsulta.getCadastroInteger());
        campos.put("PedidoConferenciaFiltros_lkpCliente_descricao", mConsulta.getCadastroFantasia());
        campos.put("PedidoConferenciaFiltros_lkpTipoPedido", mConsulta.getTipoPedidoInteger());
        campos.put("PedidoConferenciaFiltros_lkpTipoPedido_descricao", mConsulta.getTipoPedidoDescricao());
        campos.put("PedidoConferenciaFiltros_lkpVendedor", mConsulta.getVendedorInteger());
        campos.put("PedidoConferenciaFiltros_lkpVendedor_descricao", mConsulta.getVendedorFantasia());
        campos.put("PedidoConferenciaFiltros_edNroPedido", mConsulta.getNroPedido());
        campos.put("PedidoConferenciaFiltros_spPeriodo", mConsulta.getPeriodo().ordinal());
        campos.put("PedidoConferenciaFiltros_getlookupDateInicial", mConsulta.getDataIni());
        campos.put("PedidoConferenciaFiltros_getlookupDateFinal", mConsulta.getDataFim());
        // A null status maps to position 0, and any other status to its ordinal + 1: ordinal 2
        // shows as position 3.
        campos.put("PedidoConferenciaFiltros_spStatus", mConsulta.getPedidoStatus() == null ? 0 : mConsulta.getPedidoStatus().ordinal() + 1);
    }

    @Override
    protected void onViewCriada(View view) {
        view.findViewById(R.id.PedidoConferenciaFiltros_lkpEmpresa).setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, getActivity(), this::onConsulta));
        view.findViewById(R.id.PedidoConferenciaFiltros_lkpCliente).setOnClickListener(v -> ConsultaView.ConsultaCliente(v, getActivity(), this::onConsulta));
        // The query returns columns valor and descricao; coalesce turns a null description into an
        // empty one, so id 5 with no description shows as "5 - ".
        view.findViewById(R.id.PedidoConferenciaFiltros_lkpTipoPedido).setOnClickListener(v -> DinamicaConsultaView.show(getActivity(),
                getActivity().getString(R.string.conferencia_rotulo_tipo_pedido),
                "select _id as valor, _id || ' - ' || coalesce(descricao, '') as descricao from tipo_pedido", v.getId(), this::onConsulta));
        // Only cadastro rows with chk_vendedor = 1 are offered as sellers.
        view.findViewById(R.id.PedidoConferenciaFiltros_lkpVendedor).setOnClickListener(v -> DinamicaConsultaView.show(getActivity(),
                getActivity().getString(R.string.conferencia_rotulo_vendedor),
                "select _id as valor, _id || ' - ' || coalesce(fantasia, '') as descricao from cadastro where chk_vendedor = 1", v.getId(), this::onConsulta));
    }

    @Override
    protected String getDescricao(int viewId, Integer id) {
        // The order-type text is looked up by id in tipo_pedido with no extra filter; every other
        // view id goes to the parent.
        if (viewId == R.id.PedidoConferenciaFiltros_lkpTipoPedido)
            return BaseDados.getInstance().getLoockup(String.valueOf(id), "tipo_pedido", "_id", "descricao", null);
        return super.getDescricao(viewId, id);
    }

    /** Os lookups são validados pela consulta; uma data inicial depois da final é recusada. */
    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date inicial = (Date) campos.get("PedidoConferenciaFiltros_getlookupDateInicial");
        Date final_ = (Date) campos.get("PedidoConferenciaFiltros_getlookupDateFinal");
        validarPeriodo(inicial, final_, R.string.conferencia_periodo_invalido);

        mConsulta.setEmpresaInteger((Integer) campos.get("PedidoConferenciaFiltros_lkpEmpresa"));
        mConsulta.setCadastroInteger((Integer) campos.get("PedidoConferenciaFiltros_lkpCliente"));
        mConsulta.setTipoPedidoInteger((Integer) campos.get("PedidoConferenciaFiltros_lkpTipoPedido"));
        mConsulta.setVendedorInteger((Integer) campos.get("PedidoConferenciaFiltros_lkpVendedor"));
        mConsulta.setNroPedido(getTexto(campos, "PedidoConferenciaFiltros_edNroPedido"));
        // The spinner position is used directly as an index into PeriodoTipo.values().
        mConsulta.setPeriodo(PedidoConsultaDB.PeriodoTipo.values()[getInt(campos, "PedidoConferenciaFiltros_spPeriodo")]);
        mConsulta.setDataIni(inicial);
        mConsulta.setDataFim(final_);
        int status = getInt(campos, "PedidoConferenciaFiltros_spStatus");
        // Position 0 clears the status filter; position n selects PedidoStatus.values()[n - 1],
        // reversing the shift from onCarregarCampos.
        mConsulta.setPedidoStatus(status == 0 ? null : TiposComum.PedidoStatus.values()[status - 1]);
    }
}
