/*
 * Filter dialog for delivery conference orders on the shared layout
 * dialog_pedido_processo_filtros. It loads company, client, order number, period, dates, priority
 * and ordering from the PedidoConferenciaEntregaConsultaServidor into Campos. It shows the client
 * row and routes both lookups to onConsulta. On apply it checks the period and resolves company
 * and client through getCadastro before writing back. Priority is shifted by one between the query
 * and the spinner.
 */
package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.replicador.consulta.PedidoConferenciaEntregaConsultaServidor;

import genericFutura.view.ConsultaView;

import java.util.Date;

/**
 * Filtros da conferência de entrega: empresa, cliente, número do pedido, período (emissão ou
 * baixa) com datas, prioridade (posição 0 = todas) e ordenação.
 */
public class PedidoConferenciaEntregaFiltrosDialog extends PedidoFiltrosDialog {
    private final PedidoConferenciaEntregaConsultaServidor mConsulta;

    public PedidoConferenciaEntregaFiltrosDialog(Activity activity, FiltrosDialogListener listener, PedidoConferenciaEntregaConsultaServidor consulta, View anchor) {
        super(activity, listener, anchor);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pedido_processo_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        // putCadastro receives the view id as well as the key and the stored id.
        putCadastro(campos, "PedidoProcessoFiltros_lkpEmpresa", R.id.PedidoProcessoFiltros_lkpEmpresa, mConsulta.getpEmpresaId());
        putCadastro(campos, "PedidoProcessoFiltros_lkpCliente", R.id.PedidoProcessoFiltros_lkpCliente, mConsulta.getpCadastroId());
        campos.put("PedidoProcessoFiltros_edNroPedido", mConsulta.getpNroPedido());
        campos.put("PedidoProcessoFiltros_spPeriodo", mConsulta.getpPeriodo());
        campos.put("PedidoProcessoFiltros_getlookupDateInicial", mConsulta.getpPeriodoInicial());
        campos.put("PedidoProcessoFiltros_getlookupDateFinal", mConsulta.getpPeriodoFinal());
        // Query priority -1 lands on position 0, which means all, and priority 2 lands on position
        // 3; onAplicarCampos subtracts the 1 again.
        campos.put("PedidoProcessoFiltros_spPrioridade", mConsulta.getpPrioridade() + 1);
        campos.put("PedidoProcessoFiltros_spOrdenacao", mConsulta.getpOrdenacao());
    }

    @Override
    protected void onViewCriada(View view) {
        // The client row is made visible here because the layout is shared with the sale
        // conference filters, which do not set it.
        view.findViewById(R.id.PedidoProcessoFiltros_lyCliente).setVisibility(View.VISIBLE);
        // Both the company and the client lookups deliver their choice to onConsulta.
        view.findViewById(R.id.PedidoProcessoFiltros_lkpEmpresa).setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, getActivity(), this::onConsulta));
        view.findViewById(R.id.PedidoProcessoFiltros_lkpCliente).setOnClickListener(v -> ConsultaView.ConsultaCliente(v, getActivity(), this::onConsulta));
    }

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date inicial = (Date) campos.get("PedidoProcessoFiltros_getlookupDateInicial");
        Date final_ = (Date) campos.get("PedidoProcessoFiltros_getlookupDateFinal");
        // The period is checked first, then company and client, and only after all of them does
        // any setter run.
        validarPeriodo(inicial, final_, R.string.conferencia_periodo_invalido);
        // getCadastro is given the flag column chk_empresa and the message to use when the code is
        // not a company.
        int empresa = getCadastro(campos, "PedidoProcessoFiltros_lkpEmpresa", "chk_empresa", R.string.empresa_nao_encontrada);
        int cliente = getCadastro(campos, "PedidoProcessoFiltros_lkpCliente", "chk_cliente", R.string.cliente_nao_encontrado);

        mConsulta.setpEmpresaId(empresa);
        mConsulta.setpCadastroId(cliente);
        mConsulta.setpNroPedido(getTexto(campos, "PedidoProcessoFiltros_edNroPedido"));
        mConsulta.setpPeriodo(getInt(campos, "PedidoProcessoFiltros_spPeriodo"));
        mConsulta.setpPeriodoInicial(inicial);
        mConsulta.setpPeriodoFinal(final_);
        // Reverses the +1 shift from onCarregarCampos: spinner position 0 becomes -1.
        mConsulta.setpPrioridade(getInt(campos, "PedidoProcessoFiltros_spPrioridade") - 1);
        mConsulta.setpOrdenacao(getInt(campos, "PedidoProcessoFiltros_spOrdenacao"));
    }
}
