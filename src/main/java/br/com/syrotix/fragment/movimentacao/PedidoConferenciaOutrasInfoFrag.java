/*
 * Reads the order from the host's PedidoConferenciaFrag.Listener on every resume and each time the
 * tab becomes visible. It sums the items and writes five text fields, keeping nothing between
 * calls.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import genericFutura.model.pedido.PedidoConferencia;
import genericFutura.model.pedido.PedidoConferenciaItem;
import genericFutura.utils.GenericUtils;

/**
 * Aba de resumo da conferência: número do pedido, itens e os totais pedido, contado e a
 * diferença. É recalculada sempre que a aba fica visível.
 */
public class PedidoConferenciaOutrasInfoFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pedido_conferencia_outras_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        atualizar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            atualizar();
        }
    }

    private void atualizar() {
        // Visibility changes can arrive before the view exists, and a host without the listener
        // has no order to read, so both skip the refresh.
        if (getView() == null || !(getActivity() instanceof PedidoConferenciaFrag.Listener)) {
            return;
        }
        PedidoConferencia vPedido = ((PedidoConferenciaFrag.Listener) getActivity()).onGetPedidoConferencia();

        float vQuantidade = 0;
        float vContagem = 0;
        // For example, items ordered 10 and 4 and counted 8 and 4 give 14, 12 and a difference of
        // 2. A negative difference means more was counted than ordered.
        for (int i = 0; i < vPedido.getItemCount(); i++) {
            PedidoConferenciaItem vItem = vPedido.getItem(i);
            vQuantidade += vItem.getQuantidade();
            vContagem += vItem.getContagem();
        }

        ((TextView) getView().findViewById(R.id.PedidoConferenciaOutrasInfo_tvNroPedido)).setText(vPedido.getNroPedido());
        ((TextView) getView().findViewById(R.id.PedidoConferenciaOutrasInfo_tvItens)).setText(String.valueOf(vPedido.getItemCount()));
        ((TextView) getView().findViewById(R.id.PedidoConferenciaOutrasInfo_tvQuantidade)).setText(GenericUtils.formatarQuantidade(vQuantidade));
        ((TextView) getView().findViewById(R.id.PedidoConferenciaOutrasInfo_tvContagem)).setText(GenericUtils.formatarQuantidade(vContagem));
        ((TextView) getView().findViewById(R.id.PedidoConferenciaOutrasInfo_tvDiferenca)).setText(GenericUtils.formatarQuantidade(vQuantidade - vContagem));
    }
}
