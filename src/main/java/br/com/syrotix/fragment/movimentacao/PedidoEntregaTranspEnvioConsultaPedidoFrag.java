/*
 * Lists the orders selected for carrier dispatch, reading rows straight from the Controle.mPedidos
 * list owned by the host activity. Each row is a map from column name to text. The card shows its
 * fields, turns the origin, status and priority ordinals into a label, a color attribute and an
 * icon, and its remove button hands the map back to the host's addRemoveLista. After changing the
 * list, the host calls one of the atualizar methods so the adapter stays in step with it.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaTranspEnvioListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoEntregaTranspEnvioConsultaView;

import futura.android.util.br.FuncoesUteis;

import java.util.HashMap;

/**
 * Aba "Selecionados" da consulta de envio por transportadora: os pedidos de mControle.mPedidos,
 * cada um com o botão que o tira da seleção.
 */
public class PedidoEntregaTranspEnvioConsultaPedidoFrag extends Fragment {

    /** Cor da faixa de status, na ordem de TiposPedido.PedidoEntregaStatus. */
    private static final int[] CORES_STATUS = {R.attr.PedidoEntregaSemEntregaColor, R.attr.PedidoEntregaParcialEntregueColor,
            R.attr.PedidoEntregaEntregueColor, R.attr.PedidoEntregaEnviadoColor, R.attr.PedidoEntregaParcialEnviadoColor,
            R.attr.PedidoEntregaAguardandoColetaColor};
    /**
     * Icon per prioridade_entrega ordinal, so the stored value must be between 0 and 3.
     */
    private static final int[] ICONES_PRIORIDADE = {R.drawable.ic_baixa, R.drawable.ic_media, R.drawable.ic_alta, R.drawable.ic_urgente};

    /**
     * Shared with the host. It stays null when the host is not a PedidoEntregaTranspEnvioListener,
     * and the list then shows no rows.
     */
    private PedidoEntregaTranspEnvioConsultaView.Controle mControle;
    /**
     * Null until onActivityCreated. Both atualizar methods use that to ignore notifications sent
     * before the list exists.
     */
    private RecyclerView recyclerView = null;

    public PedidoEntregaTranspEnvioConsultaPedidoFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so layout params on the layout's root are not resolved against
        // a container.
        return inflater.inflate(R.layout.fragment_ped_entrega_transp_envio_consulta_pedido, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof PedidoEntregaTranspEnvioListener) {
            mControle = ((PedidoEntregaTranspEnvioListener) getActivity()).getControle();
        }

        recyclerView = getView().findViewById(R.id.PedidoEntregaTranspEnvioConsultaPedidoFrag_rvRegistros);
        // Tablets get a two-column grid, phones a single column.
        if (!FuncoesUteis.isDispositivoTablet(getActivity()))
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new PedidoEntregaTranspEnvioAdapter());
    }

    /** posicao: índice em mPedidos (o antigo, na remoção; o novo, na inclusão). A lista já mudou. */
    public void atualizar(boolean removido, HashMap<String, String> registro, Integer posicao) {
        // Notifies only the changed position so the list can animate. The position must match the
        // list as it already is after the change, or RecyclerView's view of the items drifts from
        // mPedidos.
        if (recyclerView == null)
            return;
        if (removido)
            recyclerView.getAdapter().notifyItemRemoved(posicao);
        else
            recyclerView.getAdapter().notifyItemInserted(posicao);
    }

    /** Redesenha a lista; antes da view existir não faz nada. */
    public void atualizar() {
        if (recyclerView != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    public class PedidoEntregaTranspEnvioAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_pedido_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the remove listener hands back this exact map, not one read again at click
            // time.
            final HashMap<String, String> registro = mControle.mPedidos.get(position);
            CardView cv = holder.mCardView;

            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvID)).setText(registro.get("id"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvTipoEntrega)).setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // An origin outside the enum's range shows blank.
            int origem = Integer.valueOf(registro.get("origem"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvOrigem)).setText(
                    origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length ? TiposPedido.PedidoOrigem.values()[origem].toString() : "");

            ((ImageView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

            // status e prioridade_entrega são ordinais de PedidoEntregaStatus e PrioridadeEntregaTipo
            TypedArray a = getActivity().obtainStyledAttributes(new int[]{CORES_STATUS[Integer.valueOf(registro.get("status"))]});
            // The color attribute is resolved against the activity theme and defaults to 0
            // (transparent) when missing. The TypedArray is recycled right after use, as the
            // framework requires.
            cv.findViewById(R.id.lyPedidoStatus).setBackgroundColor(a.getColor(0, 0));
            a.recycle();
            ((ImageView) cv.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade))
                    .setImageResource(ICONES_PRIORIDADE[Integer.valueOf(registro.get("prioridade_entrega"))]);

            // Set again on every bind because holders are recycled and must not keep a previous
            // row's map.
            cv.findViewById(R.id.btnRemover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof PedidoEntregaTranspEnvioListener)
                        ((PedidoEntregaTranspEnvioListener) getActivity()).addRemoveLista(registro);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until the shared controle and its list exist.
            if (mControle == null || mControle.mPedidos == null) return 0;
            return mControle.mPedidos.size();
        }
    }

    /**
     * Keeps the inflated card so onBindViewHolder can find the row's views in it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ViewHolder(CardView view) {
            super(view);
            mCardView = view;
        }
    }
}
