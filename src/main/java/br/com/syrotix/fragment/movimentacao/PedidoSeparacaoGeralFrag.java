/*
 * Fills the separation order tab by passing the host's local order id and item count to
 * PedidoConferenciaVendaGeralFrag.preencherPedido on each resume. It does not refresh on
 * visibility changes, and leaves the volume section as the layout sets it.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoSeparacaoListener;

import genericFutura.model.pedido.PedidoSeparacao;

/**
 * Aba "Pedido" da separação: os dados do pedido separado.
 */
public class PedidoSeparacaoGeralFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pedido_processo_geral, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof PedidoSeparacaoListener) {
            PedidoSeparacao vSeparacao = ((PedidoSeparacaoListener) getActivity()).getPedidoSeparacao();
            PedidoConferenciaVendaGeralFrag.preencherPedido(getView(), vSeparacao.getPedidoInteger(), vSeparacao.getItemCount());
        }
    }
}
