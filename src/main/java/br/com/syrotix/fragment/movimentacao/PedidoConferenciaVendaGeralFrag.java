/*
 * Fills the sale/delivery conference order tab. The host's PedidoVendaConferencia gives the local
 * order id and item count, and preencherPedido reads the rest of the order from the local
 * database. The volume and species section is then made visible and filled from the same
 * conference. The tab refreshes on resume and whenever it becomes visible. preencherPedido is
 * static so the separation tab, which inflates the same layout, can reuse it.
 */
package br.com.syrotix.fragment.movimentacao;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoConferenciaVendaListener;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.pedido.PedidoVendaConferencia;
import genericFutura.utils.GenericUtils;

/**
 * Aba "Pedido" da conferência de venda/entrega: os dados do pedido conferido e os volumes e a
 * espécie informados ao finalizar. É atualizada sempre que fica visível.
 */
public class PedidoConferenciaVendaGeralFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pedido_processo_geral, container, false);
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
        // A refresh before the view exists, or in a host without the listener, is skipped.
        if (getView() == null || !(getActivity() instanceof PedidoConferenciaVendaListener)) {
            return;
        }
        PedidoVendaConferencia vConferencia = ((PedidoConferenciaVendaListener) getActivity()).getPedidoVendaConferencia();
        preencherPedido(getView(), vConferencia.getPedidoInteger(), vConferencia.getItemCount());

        // Made visible here only. PedidoSeparacaoGeralFrag inflates the same layout and leaves
        // this section as the layout defines it.
        getView().findViewById(R.id.PedidoProcessoGeral_lyConferencia).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.PedidoProcessoGeral_tvQuantidadeVolume)).setText(
                vConferencia.getQuantidadeVolume() == null ? "" : String.valueOf(vConferencia.getQuantidadeVolume()));
        ((TextView) getView().findViewById(R.id.PedidoProcessoGeral_tvEspecie)).setText(FuncoesUteis.coalesce(vConferencia.getEspecie()));
    }

    /** Número, cliente, emissão e total do pedido gravado no aparelho, e a quantidade de itens. */
    static void preencherPedido(View pView, Integer pPedidoId, int pItens) {
        // When no order matches the id, the four order fields keep whatever they showed before.
        // The item count is written either way.
        try (Cursor c = BaseDados.getInstance().select("select p.nro_pedido, c.fantasia, p.data_emissao, p.total_pedido from pedido p "
                + "left join cadastro c on (c._id = p.fk_cadastro) where p._id = ?", new String[]{String.valueOf(pPedidoId)})) {
            // The emission date takes characters 8–9, 5–6 and 0–3 of the stored text, in that
            // order, so year-month-day text reads as day/month/year. A null value or one shorter
            // than 10 characters shows empty.
            if (c.moveToFirst()) {
                ((TextView) pView.findViewById(R.id.PedidoProcessoGeral_tvNroPedido)).setText(c.getString(0));
                ((TextView) pView.findViewById(R.id.PedidoProcessoGeral_tvCliente)).setText(c.getString(1));
                ((TextView) pView.findViewById(R.id.PedidoProcessoGeral_tvDtEmissao)).setText(c.isNull(2) || c.getString(2).length() < 10 ? ""
                        : c.getString(2).substring(8, 10) + "/" + c.getString(2).substring(5, 7) + "/" + c.getString(2).substring(0, 4));
                ((TextView) pView.findViewById(R.id.PedidoProcessoGeral_tvValorTotal)).setText(GenericUtils.formatarValor(c.getFloat(3)));
            }
        }
        ((TextView) pView.findViewById(R.id.PedidoProcessoGeral_tvItens)).setText(String.valueOf(pItens));
    }
}
