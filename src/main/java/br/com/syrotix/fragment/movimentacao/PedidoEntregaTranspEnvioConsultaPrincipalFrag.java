/*
 * Shows the result of a delivery-order search as a list of cards and lets the user tick orders
 * into or out of a selection. When the activity is created, the controller is taken from the host
 * activity, and an adapter is attached that reads rows straight from that controller's query
 * result. Each row is a string map. The adapter renders its fields, turns the status into a theme
 * colour and the priority into an icon, and checks the box when the row's id is in the
 * controller's selected list. Tapping a card hands the row to the activity to add or remove; the
 * card itself is only updated on its next bind.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

@SuppressWarnings("ConstantConditions")
public class PedidoEntregaTranspEnvioConsultaPrincipalFrag extends Fragment {


    /**
     * Looked up through the activity rather than through this fragment's own view, so it is only
     * found once the fragment's layout is attached to the activity.
     */
    public RecyclerView recyclerView = null;
    /**
     * Supplies both the rows (mConsulta.getResultado()) and the current selection (mPedidos). The
     * adapter reads these on every count and bind instead of copying them, so it always reflects
     * the controller's current state.
     */
    private PedidoEntregaTranspEnvioConsultaView.Controle mControle;

    public PedidoEntregaTranspEnvioConsultaPrincipalFrag() { }

    //Infla o layout para este fragmento
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ped_entrega_transp_envio_consulta_principal, null);
    }

    /**
     * Picks a layout by device type and attaches the adapter. It must run after mControle is set,
     * because the adapter dereferences mControle as soon as the RecyclerView asks for the item
     * count.
     */
    private void iniciaComponentes() {

        //Criar o RecyclerView
        recyclerView = getActivity().findViewById(R.id.PedidoEntregaTranspEnvioConsultaPrincipalFrag_rvRegistros);
        // Phones get a single-column list. Tablets get a two-column grid, so consecutive rows
        // appear side by side.
        if (!FuncoesUteis.isDispositivoTablet(getActivity()))
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); //Mantém uma lista padrão
        else{
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
        }
        // The adapter holds no data of its own; the count and each bound row come from mControle
        // at the time they are requested.
        recyclerView.setAdapter(new PedidoEntregaTranspEnvioAdapter());
    }

    /**
     * The controller is fetched before iniciaComponentes() because the adapter reads it. If the
     * activity does not implement PedidoEntregaTranspEnvioListener, mControle stays null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof PedidoEntregaTranspEnvioListener) {
            mControle = ((PedidoEntregaTranspEnvioListener) getActivity()).getControle();
        }

        iniciaComponentes();
    }

    /**
     * Only keeps the inflated card. Each inner view is looked up again with findViewById on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //Seus holders englobam as Views de cada exibição ao qual vai estar a informação
        public CardView mCardView;

        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }

    /**
     * Maps position n of the controller's query result to one card. It takes every visible value
     * from that row's string map, using keys such as "id", "origem", "status" and
     * "prioridade_entrega".
     */
    public class PedidoEntregaTranspEnvioAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            //Cria uma nova visualização
            // Cria uma nova exibição

            CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_consulta_item, parent, false);

            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Substitua o conteúdo da visualização (invocado pelo gerenciador de layout)

            final HashMap<String, String> registro = mControle.mConsulta.getResultado().get(position);

            //id
            TextView tvID = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvID);
            // Every field is written on every bind, because cards are recycled and a field left
            // unset would still show the previous row's value.
            tvID.setText(registro.get("id"));

            //cliente
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));

            //número do pedido
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));

            //data da emissão
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));

            //empresa
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));

            //valor
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));


            //tipo entrega
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvTipoEntrega)).setText(registro.get("lkp_sys_controle_entrega_tipo"));

            //origem
            int i = Integer.valueOf(registro.get("origem"));
            // The stored origin is an enum ordinal kept as text. For example, "1" shows
            // PedidoOrigem.values()[1]. A negative value or one at or beyond the enum's size shows
            // an empty string, which also clears text left over from a recycled card.
            if (i >= 0 && i < TiposPedido.PedidoOrigem.values().length)
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[i].toString());
            else
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem)).setText("");


            // ReplicacaoEnvio
            ImageView ic_vendasReplicacao = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_ReplicacaoEnvio);
            // The replication icon is the same cloud drawable for every row.
            ic_vendasReplicacao.setImageResource(R.drawable.ic_cloud_queue);


            // atualizar a cor da consulta pela propriedade STATUS pedido
            int value = Integer.valueOf(registro.get("status"));
            // The status text is used directly as an index into PedidoEntregaStatus.values(), so
            // it must parse to an integer from zero to the enum's size minus one.
            TiposPedido.PedidoEntregaStatus status_final = TiposPedido.PedidoEntregaStatus.values()[value];
            atualizarStatusPedido(holder.mCardView, status_final);

            //Prioridade
            int prioridade = Integer.valueOf(registro.get("prioridade_entrega"));
            // Priority is also an ordinal kept as text and indexes PrioridadeEntregaTipo.values()
            // in the same way.
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[prioridade]);

            //marca o item selecionado
            CheckBox cb = holder.mCardView.findViewById(R.id.checkbox);
            // The box is cleared first because the card may be recycled from a selected row. It is
            // then set only when a match is found.
            cb.setChecked(false);
            // Linear search of the selection comparing the "id" strings. It stops at the first
            // match, so duplicate ids in mPedidos have no further effect.
            for (final HashMap<String, String> reg : mControle.mPedidos) {
                if (reg.get("id").equals(registro.get("id"))) {
                    ((CheckBox) holder.mCardView.findViewById(R.id.checkbox)).setChecked(true);
                    break;
                }
            }

            // Ao clicar no item, adiciona ou remove o pedido da lista
            holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is not toggled here. It is only recomputed from
                    // mControle.mPedidos when this position is bound again.
                    if (getActivity() instanceof PedidoEntregaTranspEnvioListener)
                        ((PedidoEntregaTranspEnvioListener) getActivity()).addRemoveLista(registro);

                }
            });
        }

        /**
         * Sets the priority image for the four handled priorities. For any other constant, the
         * image keeps whatever a recycled card last showed.
         */
        private void atualizarPrioridadePedido(CardView cardView, TiposPedido.PrioridadeEntregaTipo prioridade_tipo) {
            switch (prioridade_tipo) {
                case URGENTE:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
                    break;
                case ALTA:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
                    break;
                case MEDIA:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
                    break;
                case BAIXA:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);
                    break;
            }
        }


        @Override
        public int getItemCount() {
            // A null query result, such as before any search has run, is treated as an empty list
            // instead of being dereferenced.
            if (mControle.mConsulta.getResultado() == null)
                return 0;

            return mControle.mConsulta.getResultado().size();
        }
    }

    /**
     * Paints the card's status strip with the colour resolved for the given status. Each case
     * passes its own constant to getIconColor, so the strip colour depends only on the status.
     */
    private void atualizarStatusPedido(CardView cardView, TiposPedido.PedidoEntregaStatus status) {
        switch (status) {
            case SEM_ENTREGA:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
                break;
            case PARCIAL_ENTREGUE:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
                break;
            case ENTREGUE:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
                break;
            case ENVIADO:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
                break;
            case PARCIAL_ENVIADO:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
                break;
            case AGUARDANDO_COLETA:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.AGUARDANDO_COLETA));
                break;
        }
    }

    /**
     * Chooses one theme colour attribute per status and resolves it from the activity's styled
     * attributes. A status outside the six cases leaves t unset.
     */
    private int getIconColor(TiposPedido.PedidoEntregaStatus status) {
        TypedArray t = null;
        switch (status) {
            case SEM_ENTREGA:
                t = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaSemEntregaColor});
                break;
            case PARCIAL_ENTREGUE:
                t = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaParcialEntregueColor});
                break;
            case ENTREGUE:
                t = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaEntregueColor});
                break;
            case ENVIADO:
                t = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaEnviadoColor});
                break;
            case PARCIAL_ENVIADO:
                t = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaParcialEnviadoColor});
                break;
            case AGUARDANDO_COLETA:
                t = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaAguardandoColetaColor});
                break;
        }
        // Index 0 is the single attribute requested. If the theme does not define it, the default
        // 0 (fully transparent) is returned.
        int color = t.getColor(0, 0);
        // The TypedArray is recycled once the colour has been read, as TypedArray requires after
        // use. The plain int that was read stays valid after recycling.
        t.recycle();
        return color;
    }
}
