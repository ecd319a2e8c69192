/*
 * Lists query results from the shared controller as cards, each with a checkbox that shows whether
 * the order is already in the controller's mPedidos selection. The host activity supplies the
 * controller in onActivityCreated, and the list is built right after that. Tapping a card passes
 * its row map to the activity's addRemoveLista, which owns the selection list. On each bind, the
 * row's "id" is compared with every selected map to set the checkbox. The card fields, origin
 * label, status colour and priority icon are filled the same way as on the selected-orders screen,
 * but with this layout's view IDs.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
 * The adapter reads the controller's query results for rows and its mPedidos for check marks, so
 * both must describe the same orders by "id".
 */
public class PedidoEntregaPropriaEnvioConsultaPrincipalFrag extends Fragment {

    /**
     * Obtained from the host activity. Its mConsulta must be non-null before the adapter counts
     * rows, and its mPedidos must be non-null before any row is bound.
     */
    private PedidoEntregaPropriaEnvioConsultaView.Controle mControle;
    /**
     * Null until iniciaComponentes runs. This fragment has no update methods of its own.
     */
    public RecyclerView recyclerView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the RecyclerView inside it is found later through the
        // activity.
        return inflater.inflate(R.layout.fragment_ped_entrega_propria_envio_consulta_principal, null);
    }

    /**
     * Must run after the fragment's view is attached, because the RecyclerView is looked up
     * through the activity's view tree.
     */
    private void iniciaComponentes(){

        recyclerView = getActivity().findViewById(R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros);

        // A single column on phones and a two-column grid on tablets.
        if(!FuncoesUteis.isDispositivoTablet(getActivity())){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        recyclerView.setAdapter(new PedidoEntregaPropriaEnvioAdapter());
    }

    /**
     * mControle is assigned before iniciaComponentes so the adapter never sees it unset. If the
     * activity does not implement the listener, it stays null and the first count fails.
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
     * Rows come from mConsulta.getResultado(), which is read again on each call, so a replaced
     * result list shows up after the adapter is notified.
     */
    public class PedidoEntregaPropriaEnvioAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_consulta_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The result entries are maps keyed by column name.
            final HashMap<String, String> registro = mControle.mConsulta.getResultado().get(position);

            TextView tvID = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvID);
            tvID.setText(registro.get("id"));

            TextView tvCliente = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvCliente);
            tvCliente.setText(registro.get("lkp_cliente"));

            TextView tvNroPedido = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvNroPedido);
            tvNroPedido.setText(registro.get("nro_pedido"));

            TextView tvDtEmissao = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvDtEmissao);
            tvDtEmissao.setText(registro.get("data_emissao"));

            TextView tvEmpresa = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvEmpresa);
            tvEmpresa.setText(registro.get("lkp_empresa"));

            TextView tvValorTotal = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvValorTotal);
            tvValorTotal.setText(registro.get("total_pedido"));

            TextView tvTipoEntrega = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvTipoEntrega);
            tvTipoEntrega.setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // The origem value must parse as an integer. Ordinals outside PedidoOrigem blank the
            // label instead of throwing; for example, an ordinal equal to values().length gives
            // "".
            Integer tipo = Integer.valueOf(registro.get("origem"));
            if((tipo >= 0) && (tipo < TiposPedido.PedidoOrigem.values().length)) {
                TextView tvOrigem = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem);
                tvOrigem.setText(TiposPedido.PedidoOrigem.values()[tipo].toString());
            }else{
                TextView tvOrigem = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem);
                tvOrigem.setText("");
            }

            // The same cloud icon is set on every card whatever the row contains.
            ImageView ivReplicacaoEnvio = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_ReplicacaoEnvio);
            ivReplicacaoEnvio.setImageResource(R.drawable.ic_cloud_queue);

            // status and prioridade_entrega are used as enum ordinals without range checks, so
            // out-of-range values throw here.
            TiposPedido.PedidoEntregaStatus status = TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
            atualizarStatusPedido(holder.mCardView, status);

            Integer tipoPrioridade = Integer.valueOf(registro.get("prioridade_entrega"));
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[tipoPrioridade]);

            // Reset first because cards are recycled; otherwise a card last bound to a selected
            // order would stay checked.
            CheckBox checkBox = holder.mCardView.findViewById(R.id.checkbox);
            checkBox.setChecked(false);

            // Marks the item when it is already in the list of selected orders
            for(HashMap<String, String> mapPedido : mControle.mPedidos){
                // A linear scan per bind: with 50 selected orders, each bind makes up to 50 string
                // comparisons. Every selected map must have a non-null "id", or equals throws.
                if(mapPedido.get("id").equals(registro.get("id"))){
                    checkBox = holder.mCardView.findViewById(R.id.checkbox);
                    checkBox.setChecked(true);
                    break;
                }
            }
            
            // The whole card is the tap target. The captured registro is the exact map from the
            // query results, and the activity decides whether to add or remove it.
            holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() instanceof PedidoEntregaPropriaEnvioListener){
                        ((PedidoEntregaPropriaEnvioListener)getActivity()).addRemoveLista(registro);
                    }
                }
            });
        }

        /**
         * Sets the priority drawable; a constant not listed here keeps the recycled card's
         * previous icon.
         */
        private void atualizarPrioridadePedido(CardView view, TiposPedido.PrioridadeEntregaTipo tipo){
            switch (tipo){
                case BAIXA:
                    ImageView ivBaixa = view.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
                    ivBaixa.setImageResource(R.drawable.ic_baixa);
                    break;
                case MEDIA:
                    ImageView ivMedia = view.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
                    ivMedia.setImageResource(R.drawable.ic_media);
                    break;
                case ALTA:
                    ImageView ivAlta = view.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
                    ivAlta.setImageResource(R.drawable.ic_alta);
                    break;
                case URGENTE:
                    ImageView ivUrgente = view.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
                    ivUrgente.setImageResource(R.drawable.ic_urgente);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null result list is shown as zero rows; mConsulta itself must not be null.
            if(mControle.mConsulta.getResultado() == null) return 0;
            return mControle.mConsulta.getResultado().size();
        }
    }

    /**
     * Keeps only the CardView; child views are found again on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public CardView mCardView;

        public ViewHolder(CardView view) {
            super(view);
            mCardView = view;
        }
    }

    /**
     * Fills lyPedidoStatus with the theme colour for the status. Statuses outside the five cases
     * leave the strip's previous colour.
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
     * Resolves the colour from a theme attribute picked per status; the resource-id argument is
     * always the 0 held by a fresh TypedValue.
     */
    private int getIconColor(TiposPedido.PedidoEntregaStatus status){
        TypedArray a = null;

        switch (status){
            case SEM_ENTREGA:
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

        // Reads the one requested attribute, or 0 if it holds no colour. It then recycles the
        // array, so the array must not be used after this. An unhandled status leaves a null here.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }



}
