/*
 * Reuses PedidoConferenciaItemDialog.mostrar to type the conferred quantity of a sale item. The
 * info line shows the item's ordered quantity, and the field starts with the quantity already
 * conferred. An accepted value goes to the listener together with the item.
 */
package br.com.syrotix.dialog;

import android.app.Activity;

import br.com.syrotix.R;

import genericFutura.model.pedido.PedidoConferenciaVendaItem;
import genericFutura.utils.GenericUtils;

/**
 * Digitação da quantidade conferida de um item da conferência de venda ou de entrega.
 */
public class PedidoVendaConferenciaItemDialog {

    public interface Listener {
        void onSetContagem(PedidoConferenciaVendaItem pItem, Float pContagem);
    }

    public static void show(Activity activity, final PedidoConferenciaVendaItem item, final Listener listener) throws Exception {
        String vInfo = activity.getString(R.string.rotulo_quantidade) + " " + GenericUtils.formatarQuantidade(item.getQuantidade());

        PedidoConferenciaItemDialog.mostrar(activity, item.getProdutoDescricao(), vInfo, item.getQuantidadeConferida(),
                new PedidoConferenciaItemDialog.OnContagem() {
                    @Override
                    public void onContagem(float pContagem) {
                        listener.onSetContagem(item, pContagem);
                    }

                    // Cancelling calls nothing, since this Listener has no cancel method.
                    @Override
                    public void onCancel() {
                    }
                });
    }
}
