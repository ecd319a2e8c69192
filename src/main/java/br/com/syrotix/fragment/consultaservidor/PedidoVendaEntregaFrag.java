/*
 * Shows the order's delivery rows in the list of PedidoVendaLinhasFrag, with columns for type,
 * status, dates, carrier and shipment number. When its view is created without rows, it takes the
 * ones the screen already has through getEntrega, then refreshes the list.
 */
package br.com.syrotix.fragment.consultaservidor;

import android.os.Bundle;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * Aba das entregas do pedido: mostra o resultado da consulta de entregas que a tela faz depois do
 * log (atualizarFragment).
 */
public class PedidoVendaEntregaFrag extends PedidoVendaLinhasFrag {
    private Integer mPedidoId;

    public PedidoVendaEntregaFrag() {
        // false: a null result hides the "no records" text; only an empty list shows it.
        super(false);
        mCampos.add(new ConsultaOnLineView.Campo("TIPO_ENTREGA", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_tipo));
        // Status arrives as an integer and is shown through the PedidoEntregaStatus enum.
        mCampos.add(new ConsultaOnLineView.Campo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER, R.string.vendas_campo_status, TiposPedido.PedidoEntregaStatus.class));
        mCampos.add(new ConsultaOnLineView.Campo("DATA_ENVIO", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_envio));
        mCampos.add(new ConsultaOnLineView.Campo("DATA_PREVISAO", ReplicadorBaseCmd.FormatTipo.DATE, R.string.vendas_campo_data_previsao));
        mCampos.add(new ConsultaOnLineView.Campo("DATA_ENTREGA", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_entrega));
        mCampos.add(new ConsultaOnLineView.Campo("TRANSPORTADORA", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_transportadora));
        mCampos.add(new ConsultaOnLineView.Campo("NRO_ENVIO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_nro_envio));
    }

    public void setPedidoId(Integer pPedidoId) {
        mPedidoId = pPedidoId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded against a null listener, so an activity without IPedidoVendaLogs leaves the list
        // empty.
        if (mLinhas == null && mListener != null)
            mLinhas = mListener.getEntrega();
        // Called even with null rows, so the adapter and the empty-text state are still set.
        atualizarFragment(mLinhas);
    }
}
