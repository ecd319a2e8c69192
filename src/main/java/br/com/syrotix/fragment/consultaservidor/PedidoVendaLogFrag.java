/*
 * Shows the order log, with date-time, user and description columns, in the PedidoVendaLinhasFrag
 * list.
 */
package br.com.syrotix.fragment.consultaservidor;

import android.os.Bundle;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.fragment.movimentacao.interfaces.IPedidoVendaLogs;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * Aba do log do pedido. Ao ser mostrada sem log carregado, pede à tela as consultas no servidor
 * (log e depois entregas); o resultado chega por atualizarFragment.
 */
public class PedidoVendaLogFrag extends PedidoVendaLinhasFrag {

    public PedidoVendaLogFrag() {
        super(true);
        mCampos.add(new ConsultaOnLineView.Campo("DATA_HORA", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_hora));
        mCampos.add(new ConsultaOnLineView.Campo("USUARIO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_usuario));
        mCampos.add(new ConsultaOnLineView.Campo("DESCRICAO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_descricao));
    }

    public void setPedidoVendaListener(IPedidoVendaLogs pListener) {
        mListener = pListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mListener is used without a null check, so onAttach or setPedidoVendaListener must set
        // it before the view is created.
        if (mLinhas == null)
            mLinhas = mListener.getLog();

        // Rows from the screen are shown at once. With no rows, the server queries are started
        // only when getConsultaLog() is null; otherwise nothing is requested and the rows are
        // expected through atualizarFragment.
        if (mLinhas != null)
            atualizarFragment(mLinhas);
        else if (mListener.getConsultaLog() == null)
            mListener.onActivityExecutarServidor();
    }
}
