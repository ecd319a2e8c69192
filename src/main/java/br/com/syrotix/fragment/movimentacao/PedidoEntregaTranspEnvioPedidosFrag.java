/*
 * Lists the delivery orders that the host activity holds for carrier dispatch. Each card shows
 * values from an order's field map, and tapping a card asks the activity to edit that order. The
 * list is obtained through PedidoEntregaTranspListener when the activity is created. If the
 * activity does not implement that interface, the failure is logged and shown as an error message
 * and no adapter is attached.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import br.com.syrotix.interfaces.PedidoEntregaTranspListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoEntregaTranspEnvioView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;

public class PedidoEntregaTranspEnvioPedidosFrag extends Fragment{

    /**
     * The activity's own list, not a copy. The adapter reads its size and items on each count and
     * bind.
     */
    private ArrayList<PedidoEntregaTranspEnvioView.ControleEntrega> mPedidos;

    public PedidoEntregaTranspEnvioPedidosFrag(){
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pedido_entrega_transp_envio_pedidos, null);

    }

    /**
     * The missing-interface case is thrown inside the try so it shares the same log-and-message
     * path as any failure during setup.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getActivity() instanceof PedidoEntregaTranspListener) {
                mPedidos = ((PedidoEntregaTranspListener) getActivity()).getPedidos();

                iniciaComponentes();
            }else{
                throw new Exception("Interface PedidoEntregaTranspListener não implementada!");
            }
        }catch (Exception ex){
            // The tag is the runtime class's simple name, and the full exception is kept in the
            // log, while the user sees only FuncoesUteis' message text.
            Log.e(getClass().getSimpleName(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Uses getView(), which is available here because onActivityCreated runs after onCreateView.
     * It is only reached once mPedidos has been assigned.
     */
    private void iniciaComponentes() {
        //Criar o RecyclerView
        RecyclerView recyclerView = getView().findViewById(R.id.PedidoEntregaTranspEnvioPedidosFrag_rvItens);
        // Phones use a single-column list; tablets use a two-column grid.
        if (!FuncoesUteis.isDispositivoTablet(getActivity()))
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); //Mantém uma lista padrão
        else{
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
        }
        // The adapter is attached only after mPedidos is set, since getItemCount dereferences it
        // straight away.
        recyclerView.setAdapter(new ItemAdapter());
    }


    /**
     * Renders each ControleEntrega from its mHash string map, using keys such as "id",
     * "nro_pedido" and "origem". It does not change any record.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            //Cria uma nova visualização
            // Cria uma nova exibição
            CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_item, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Substitua o conteúdo da visualização (invocado pelo gerenciador de layout)
            final PedidoEntregaTranspEnvioView.ControleEntrega registro = mPedidos.get(position);

            //id
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvID)).setText(registro.mHash.get("id"));

            //cliente
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvCliente)).setText(registro.mHash.get("lkp_cliente"));

            //número do pedido
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvNroPedido)).setText(registro.mHash.get("nro_pedido"));

            //data da emissão
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvDtEmissao)).setText(registro.mHash.get("data_emissao"));

            //empresa
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvEmpresa)).setText(registro.mHash.get("lkp_empresa"));

            //valor
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvValorTotal)).setText(registro.mHash.get("total_pedido"));

            //origem
            int i = Integer.valueOf(registro.mHash.get("origem"));
            // Origin is an enum ordinal kept as text. For example, "2" shows
            // PedidoOrigem.values()[2] when the enum has at least three constants, while an
            // out-of-range value blanks the field so a recycled card keeps no stale origin.
            if (i >= 0 && i < TiposPedido.PedidoOrigem.values().length)
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[i].toString());
            else
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvOrigem)).setText("");

            // ReplicacaoEnvio
            ImageView ic_vendasReplicacao = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_ReplicacaoEnvio);
            // Every row gets the same cloud drawable.
            ic_vendasReplicacao.setImageResource(R.drawable.ic_cloud_queue);

            holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is checked again at click time. If the fragment is detached,
                    // getActivity() returns null, the instanceof test is false, and the click is
                    // ignored.
                    if (getActivity() instanceof PedidoEntregaTranspListener){
                        ((PedidoEntregaTranspListener) getActivity()).editarPedido(registro);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Reads the current size of the activity's list on every call.
            return mPedidos.size();
        }



        /**
         * Only keeps the card; its inner views are looked up on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            //Seus holders englobam as Views de cada exibição ao qual vai estar a informação
            public CardView mCardView;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;
            }
        }
    }//ItemAdapter - end

}
