/*
 * Keeps the chosen orders as string maps, shows each one as a card, and turns them into a single
 * own-delivery request when the send button is pressed. The list is restored from saved state
 * first and taken from the starting intent only when nothing was restored; a new intent replaces
 * it. The adapter reads the mPedidos field on every call, so replacing the list and notifying the
 * adapter is enough to refresh it. On success the screen opens the delivery consultation and
 * closes; on error it stays, showing the message.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.mensage.br.MensagemView;

import genericFutura.replicador.controle.ControleReplicacaoGravarEntregas;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Envio da entrega própria: mostra os pedidos escolhidos na consulta de envio (extra "pedidos") e,
 * no botão enviar, grava no servidor que saíram para a entrega (status ENVIADO). Depois abre a
 * consulta das entregas, onde cada pedido entregue é confirmado.
 */
public class PedidoEntregaPropriaEnvioView extends NavigationDrawerView {
    /**
     * Key under which mPedidos is kept across recreation through putObject and popObject.
     */
    private static final String OBJECT_PEDIDOS = "object_pedidos";

    /**
     * One map per order, with the keys id, lkp_cliente, nro_pedido, data_emissao, lkp_empresa,
     * total_pedido and origem read below; after onCreate it is never null.
     */
    private ArrayList<HashMap<String, String>> mPedidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored list wins over the intent, because getIntent still holds the first intent.
        // Without this, recreation after onNewIntent would bring back the first list.
        if (hasSavedInstance())
            mPedidos = (ArrayList<HashMap<String, String>>) popObject(OBJECT_PEDIDOS);
        if (mPedidos == null)
            mPedidos = getPedidos(getIntent());

        RecyclerView recyclerView = findViewById(R.id.PedidoEntregaPropriaEnvioView_rvPedidos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PedidoAdapter());

        findViewById(R.id.PedidoEntregaPropriaEnvioView_fabEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_entrega_propria_envio_view;
    }

    /** A tela é singleTask: um novo envio chega aqui com a nova lista de pedidos. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra leaves the current list and cards as they are.
        if (intent.hasExtra("pedidos")) {
            mPedidos = getPedidos(intent);
            ((RecyclerView) findViewById(R.id.PedidoEntregaPropriaEnvioView_rvPedidos)).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_PEDIDOS, mPedidos);
        super.onSaveObjects();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<HashMap<String, String>> getPedidos(Intent intent) {
        // A missing extra yields an empty list, so pressing send reports the empty selection
        // instead of failing.
        ArrayList<HashMap<String, String>> pedidos = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pedidos");
        return pedidos != null ? pedidos : new ArrayList<HashMap<String, String>>();
    }

    private void enviar() {
        if (mPedidos.isEmpty()) {
            MensagemView.show(this, "É necessário selecionar ao menos um pedido!", MensagemView.MensageTipo.ERRO);
            return;
        }

        ControleReplicacaoGravarEntregas controle = new ControleReplicacaoGravarEntregas();
        for (HashMap<String, String> pedido : mPedidos)
            controle.addPedido(Integer.valueOf(pedido.get("id")));
        // Type and status travel as enum ordinals, so reordering the constants in TiposPedido
        // changes the numbers sent.
        controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.ENTREGAPROPRIA.ordinal());
        controle.setStatus(TiposPedido.PedidoEntregaStatus.ENVIADO.ordinal());
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                Toast.makeText(PedidoEntregaPropriaEnvioView.this, R.string.entrega_pedidos_enviados, Toast.LENGTH_SHORT).show();
                // The consultation is started before finish, so the user lands on it and this
                // screen leaves the back stack.
                startActivity(new Intent(PedidoEntregaPropriaEnvioView.this, PedidoEntregaPropriaEntregaConsultaView.class));
                finish();
            }

            @Override
            public void OnErro(String mensagem) {
                // On failure the list stays unchanged and can be sent again.
                MensagemView.show(PedidoEntregaPropriaEnvioView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        controle.execute(this);
    }

    //region PedidoAdapter
    public class PedidoAdapter extends RecyclerView.Adapter<PedidoAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            HashMap<String, String> registro = mPedidos.get(position);
            CardView cv = holder.mCardView;
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvID)).setText(registro.get("id"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
            // origem is a position in PedidoOrigem. A value outside its range, such as 7 when
            // there are fewer constants, shows empty text instead of throwing.
            int origem = Integer.valueOf(registro.get("origem"));
            ((TextView) cv.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvOrigem)).setText(
                    origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length ? TiposPedido.PedidoOrigem.values()[origem].toString() : "");
        }

        @Override
        public int getItemCount() {
            return mPedidos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;
            }
        }
    }
    //endregion
}
