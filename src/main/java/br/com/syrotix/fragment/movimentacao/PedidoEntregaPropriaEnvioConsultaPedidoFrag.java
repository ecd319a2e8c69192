/*
 * Shows the orders already picked for own-delivery dispatch as cards in a RecyclerView, reading
 * them from the shared controller's mPedidos list. onActivityCreated takes the controller from the
 * host activity and then builds the list, so the activity must implement
 * PedidoEntregaPropriaEnvioListener for binding to work. Each card shows the order's text fields
 * plus an origin label, a status colour strip and a priority icon. A card's remove button hands
 * its row back to the activity through addRemoveLista. The activity then reports list changes
 * through the atualizar overloads so only the affected rows are redrawn.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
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
import br.com.syrotix.interfaces.PedidoEntregaPropriaEnvioListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;

import futura.android.util.br.FuncoesUteis;

import java.util.HashMap;

/**
 * Cards are bound straight from the controller's list on every bind, so the fragment keeps no copy
 * of the orders.
 */
public class PedidoEntregaPropriaEnvioConsultaPedidoFrag extends Fragment {

    /**
     * Set only when the host activity implements the listener; the adapter reads mPedidos from it
     * on every bind and count.
     */
    private PedidoEntregaPropriaEnvioConsultaView.Controle mControle;
    /**
     * Stays null until iniciaComponentes runs in onActivityCreated; the no-argument atualizar
     * checks for this.
     */
    private RecyclerView recyclerView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated with a null root, so this call applies no parent layout parameters;
        // the activity-level lookup in iniciaComponentes later finds the RecyclerView inside it.
        return inflater.inflate(R.layout.fragment_ped_entrega_propria_envio_consulta_pedido, null);
    }

    /**
     * Builds the list once the fragment's view belongs to the activity. The layout manager must be
     * set before any item can be laid out.
     */
    private void iniciaComponentes(){

        // The lookup goes through the activity's whole view tree rather than this fragment's view,
        // so the ID must be unique on screen, and the view must already be attached.
        recyclerView = getActivity().findViewById(R.id.PedidoEntregaPropriaEnvioConsultaPedidoFrag_rvRegistros);

        // Phones get one column; tablets get a two-column grid of the same cards.
        if(!FuncoesUteis.isDispositivoTablet(getActivity())){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }else{
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        recyclerView.setAdapter(new PedidoEntregaPropriaEnvioAdapter());
    }

    /**
     * Announces a single-row change after the controller's mPedidos has already been changed. For
     * example, removing index 3 animates that card out and shifts the rows below it up. It uses
     * recyclerView without a null check, so it must only be called after onActivityCreated. The
     * registro argument is not read.
     */
    public void atualizar(boolean removido, final HashMap<String, String> registro, final Integer posicao){

        if(removido){
            recyclerView.getAdapter().notifyItemRemoved(posicao);
        }else{
            recyclerView.getAdapter().notifyItemInserted(posicao);
        }
    }

    /**
     * Full redraw for when many rows change at once; does nothing if called before the list has
     * been set up.
     */
    public void atualizar(){
        if(recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Order matters: mControle must be set before iniciaComponentes attaches the adapter, because
     * the adapter dereferences it as soon as it counts or binds rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() instanceof PedidoEntregaPropriaEnvioListener){
            mControle = ((PedidoEntregaPropriaEnvioListener)getActivity()).getControle();
        }

        iniciaComponentes();
    }

    /**
     * An inner class, so it reads mControle and calls the fragment's status helpers directly.
     */
    public class PedidoEntregaPropriaEnvioAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_pedido_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row map is captured as final so the remove-button listener below sends back this
            // exact map.
            final HashMap<String, String> registro = mControle.mPedidos.get(position);

            TextView tvID = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvID);
            tvID.setText(registro.get("id"));

            TextView tvCliente = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvCliente);
            tvCliente.setText(registro.get("lkp_cliente"));

            TextView tvNroPedido = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvNroPedido);
            tvNroPedido.setText(registro.get("nro_pedido"));

            TextView tvDtEmissao = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvDtEmissao);
            tvDtEmissao.setText(registro.get("data_emissao"));

            TextView tvEmpresa = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvEmpresa);
            tvEmpresa.setText(registro.get("lkp_empresa"));

            TextView tvValorTotal = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvValorTotal);
            tvValorTotal.setText(registro.get("total_pedido"));

            TextView tvTipoEntrega = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvTipoEntrega);
            tvTipoEntrega.setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // The origem value is parsed as an ordinal of PedidoOrigem. Only in-range values show
            // the constant's name; for example, "-1" blanks the label. A missing or non-numeric
            // value makes Integer.valueOf throw.
            Integer tipo = Integer.valueOf(registro.get("origem"));
            if((tipo >= 0) && (tipo < TiposPedido.PedidoOrigem.values().length)) {
                TextView tvOrigem = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvOrigem);
                tvOrigem.setText(TiposPedido.PedidoOrigem.values()[tipo].toString());
            }else{
                TextView tvOrigem = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvOrigem);
                tvOrigem.setText("");
            }

            // Every card gets the same cloud icon; nothing in the row data changes it.
            ImageView ivReplicacaoEnvio = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_ReplicacaoEnvio);
            ivReplicacaoEnvio.setImageResource(R.drawable.ic_cloud_queue);

            // Unlike origem, status is not range-checked, so an ordinal outside
            // PedidoEntregaStatus throws during binding.
            TiposPedido.PedidoEntregaStatus status = TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
            atualizarStatusPedido(holder.mCardView, status);

            // The priority ordinal is also used without a bounds check against
            // PrioridadeEntregaTipo.
            Integer tipoPrioridade = Integer.valueOf(registro.get("prioridade_entrega"));
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[tipoPrioridade]);

            // The listener is replaced on each bind, so a recycled card always acts on its current
            // row.
            holder.mCardView.findViewById(R.id.btnRemover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() instanceof PedidoEntregaPropriaEnvioListener){
                        ((PedidoEntregaPropriaEnvioListener)getActivity()).addRemoveLista(registro);
                    }
                }
            });
        }

        /**
         * Picks the priority drawable for the shared ImageView. A constant that is not listed
         * leaves whatever image the recycled card last showed.
         */
        private void atualizarPrioridadePedido(CardView view, TiposPedido.PrioridadeEntregaTipo tipo){
            switch (tipo){
                case BAIXA:
                    ImageView ivBaixa = view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade);
                    ivBaixa.setImageResource(R.drawable.ic_baixa);
                    break;
                case MEDIA:
                    ImageView ivMedia = view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade);
                    ivMedia.setImageResource(R.drawable.ic_media);
                    break;
                case ALTA:
                    ImageView ivAlta = view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade);
                    ivAlta.setImageResource(R.drawable.ic_alta);
                    break;
                case URGENTE:
                    ImageView ivUrgente = view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade);
                    ivUrgente.setImageResource(R.drawable.ic_urgente);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, but mControle itself must be non-null.
            if(mControle.mPedidos == null) return 0;
            return mControle.mPedidos.size();
        }
    }

    /**
     * Holds the inflated card, whose root must be a CardView because of the cast in
     * onCreateViewHolder; child views are looked up again on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public CardView mCardView;

        public ViewHolder(CardView view) {
            super(view);
            mCardView = view;
        }
    }

    /**
     * Colours the lyPedidoStatus strip. Each case passes its own status constant, so the result
     * equals getIconColor(status) for the five handled values.
     */
    private void atualizarStatusPedido(CardView view, TiposPedido.PedidoEntregaStatus status){
        switch (status){
            case SEM_ENTREGA:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
                break;
            case PARCIAL_ENTREGUE:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
                break;
            case ENTREGUE:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
                break;
            case ENVIADO:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
                break;
            case PARCIAL_ENVIADO:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
                break;
        }
    }

    /**
     * Each status maps to one theme colour attribute, which is read into a one-entry TypedArray.
     */
    private int getIconColor(TiposPedido.PedidoEntregaStatus status){
        TypedArray a = null;

        switch (status){
            case SEM_ENTREGA:
                // new TypedValue().data is 0 for a fresh TypedValue, so the resource-id argument
                // is 0 in every branch.
                a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaSemEntregaColor });
                break;
            case PARCIAL_ENTREGUE:
                a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaParcialEntregueColor });
                break;
            case ENTREGUE:
                a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaEntregueColor });
                break;
            case ENVIADO:
                a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaEnviadoColor });
                break;
            case PARCIAL_ENVIADO:
                a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaParcialEnviadoColor });
                break;
        }

        // Index 0 is the single requested attribute; getColor falls back to 0 when it holds no
        // colour. a stays null for any status outside the five cases. recycle must come after
        // reading the colour, since the array cannot be used afterwards.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }



}
