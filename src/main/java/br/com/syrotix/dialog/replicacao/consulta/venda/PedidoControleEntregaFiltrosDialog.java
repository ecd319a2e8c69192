/*
 * Moves the delivery-control filters between a PedidoControleEntregaConsultaServidor and the
 * dialog's Campos map, whose keys are the layout's view names. onCarregarCampos copies the query's
 * current values in when the dialog fills. onAplicarCampos reads them back, checks the date range
 * and writes them into the same query object. That object is held by reference, so the caller's
 * query changes in place. The keys in the two methods must stay identical and must match
 * dialog_pedido_controle_entrega_filtros.
 */
package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.replicador.consulta.PedidoControleEntregaConsultaServidor;

import java.util.Date;

/**
 * Filtros das consultas do controle de entrega: período (emissão ou baixa) com datas inicial e
 * final, número do pedido, prioridade (posição 0 = todas) e ordenação. O tipo de entrega e o status
 * são da tela e não mudam aqui.
 */
public class PedidoControleEntregaFiltrosDialog extends PedidoFiltrosDialog {
    private final PedidoControleEntregaConsultaServidor mConsulta;

    public PedidoControleEntregaFiltrosDialog(Activity activity, FiltrosDialogListener listener,
                                              PedidoControleEntregaConsultaServidor consulta, View anchor) {
        super(activity, listener, anchor);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pedido_controle_entrega_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        campos.put("PedidoControleEntregaFiltros_spPeriodo", mConsulta.getpPeriodo());
        campos.put("PedidoControleEntregaFiltros_getlookupDateInicial", mConsulta.getpPeriodoInicial());
        campos.put("PedidoControleEntregaFiltros_getlookupDateFinal", mConsulta.getpPeriodoFinal());
        campos.put("PedidoControleEntregaFiltros_edNroPedido", mConsulta.getpNroPedido());
        // The query's priority is one lower than the spinner position: a stored -1 (all) shows
        // position 0, and priority 2 shows position 3; onAplicarCampos subtracts the one again.
        campos.put("PedidoControleEntregaFiltros_spPrioridade", mConsulta.getpPrioridade() + 1);
        campos.put("PedidoControleEntregaFiltros_spOrdenacao", mConsulta.getpOrdenacao());
    }

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date inicial = (Date) campos.get("PedidoControleEntregaFiltros_getlookupDateInicial");
        Date final_ = (Date) campos.get("PedidoControleEntregaFiltros_getlookupDateFinal");
        // Checked before any setter runs, so if validarPeriodo throws, the query keeps all of its
        // previous filters.
        validarPeriodo(inicial, final_, R.string.entrega_periodo_invalido);

        mConsulta.setpPeriodo(getInt(campos, "PedidoControleEntregaFiltros_spPeriodo"));
        mConsulta.setpPeriodoInicial(inicial);
        mConsulta.setpPeriodoFinal(final_);
        // getTexto trims, so "  123 " is stored as "123", and a blank field clears the filter with
        // null.
        mConsulta.setpNroPedido(getTexto(campos, "PedidoControleEntregaFiltros_edNroPedido"));
        mConsulta.setpPrioridade(getInt(campos, "PedidoControleEntregaFiltros_spPrioridade") - 1);
        mConsulta.setpOrdenacao(getInt(campos, "PedidoControleEntregaFiltros_spOrdenacao"));
    }
}
