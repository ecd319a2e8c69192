/*
 * Loads one order's header and item lines from the local database into the views and into mItens,
 * and records the delivery once a signature comes back. Control runs from the confirm button to
 * AssinaturaDigitalView through startActivityForResult, then back into onActivityResult, then on
 * to confirmarEntrega. confirmarEntrega sends the order id, signature, delivery type and ENTREGUE
 * in one request. carregarPedido sets mPedidoId and mTipo, and confirmarEntrega reads them later,
 * so both always describe the order loaded last.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;

import genericFutura.replicador.controle.ControleReplicacaoGravarEntregas;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;

/**
 * Entrega de um pedido (extras "tipo" = TiposPedido.TipoEntregaTipo e "id" = pedido já recebido no
 * aparelho): mostra o pedido e seus produtos; o botão confirmar pede a assinatura de quem recebe e
 * grava no servidor o pedido como ENTREGUE, com a assinatura, e volta à consulta das entregas.
 */
public class PedidoEntregaPropriaView extends NavigationDrawerView {
    /**
     * Request code that onActivityResult matches to the signature screen's result.
     */
    public static final int REQUEST_ASSINATURA = 3;

    /**
     * Boxed id read from the intent extra; it stays null if the extra is missing.
     */
    private Integer mPedidoId;
    /**
     * Delivery type from the intent. It is sent as its ordinal, so the same screen records own or
     * carrier delivery.
     */
    private TiposPedido.TipoEntregaTipo mTipo;
    /**
     * Item rows as {description, formatted quantity}, read by ItemAdapter.
     */
    private final ArrayList<String[]> mItens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.PedidoEntregaPropriaView_rvItens);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before carregarPedido runs, because carregarPedido notifies it
        // after filling mItens.
        recyclerView.setAdapter(new ItemAdapter());

        // A entrega é confirmada com a assinatura de quem recebeu.
        findViewById(R.id.PedidoEntregaPropriaView_fabConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PedidoEntregaPropriaView.this, AssinaturaDigitalView.class), REQUEST_ASSINATURA);
            }
        });

        carregarPedido(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_entrega_propria_view;
    }

    /** A tela é singleTask: abrir outro pedido chega aqui. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without an id keeps the order already on screen.
        if (intent.hasExtra("id"))
            carregarPedido(intent);
    }

    /** O pedido e os produtos vêm do banco local (o pedido foi recebido antes de abrir a tela). */
    private void carregarPedido(Intent intent) {
        mTipo = (TiposPedido.TipoEntregaTipo) intent.getSerializableExtra("tipo");
        mPedidoId = (Integer) intent.getSerializableExtra("id");
        // Cleared first so that an order opened through onNewIntent does not append its items to
        // the previous ones.
        mItens.clear();

        // The same bound id serves both queries.
        String[] args = {String.valueOf(mPedidoId)};
        try (Cursor c = BaseDados.getInstance().select("select p.nro_pedido, p.data_emissao, p.total_pedido, c.fantasia "
                + "from pedido p left join cadastro c on c._id = p.fk_cadastro where p._id = ?", args)) {
            // When no row matches, the header fields keep whatever they showed before; after
            // onNewIntent that is the previous order.
            if (c.moveToFirst()) {
                ((TextView) findViewById(R.id.PedidoEntregaPropriaView_tvNroPedido)).setText(c.getString(0));
                ((TextView) findViewById(R.id.PedidoEntregaPropriaView_tvDtEmissao)).setText(Formatadores.getInstance().formataDataSqliteStringToDate(c.getString(1)));
                ((TextView) findViewById(R.id.PedidoEntregaPropriaView_tvValorTotal)).setText(Formatadores.getInstance().formataMoeda(c.getFloat(2)));
                ((TextView) findViewById(R.id.PedidoEntregaPropriaView_tvCliente)).setText(c.getString(3));
            }
        }
        // coalesce shows the product key when the product is missing from the local table.
        // Ordering by sequencia, then _id, keeps the items in the order's own order.
        try (Cursor c = BaseDados.getInstance().select("select coalesce(pr.descricao, i.fk_produto), i.quantidade "
                + "from pedido_item i left join produto pr on pr._id = i.fk_produto where i.fk_pedido = ? order by i.sequencia, i._id", args)) {
            // Quantities go through formataMoeda with a pattern of up to three decimals instead of
            // the default money format.
            while (c.moveToNext())
                mItens.add(new String[]{c.getString(0), Formatadores.getInstance().formataMoeda(c.getFloat(1), "#,##0.###")});
        }
        ((RecyclerView) findViewById(R.id.PedidoEntregaPropriaView_rvItens)).getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled signature or a result without data sends nothing, so the order remains open
        // and can be confirmed again.
        if (requestCode == REQUEST_ASSINATURA && resultCode == RESULT_OK && data != null)
            confirmarEntrega(data.getStringExtra(AssinaturaDigitalView.RESULT_IMAGE));
    }

    private void confirmarEntrega(String assinatura) {
        ControleReplicacaoGravarEntregas controle = new ControleReplicacaoGravarEntregas();
        controle.addPedido(mPedidoId);
        controle.setAssinatura(assinatura);
        controle.setTipoControleEntrega(mTipo.ordinal());
        controle.setStatus(TiposPedido.PedidoEntregaStatus.ENTREGUE.ordinal());
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                Toast.makeText(PedidoEntregaPropriaView.this, R.string.entrega_pedido_entregue, Toast.LENGTH_SHORT).show();
                // Only success leaves the screen; on error the user stays and can sign and send
                // again.
                voltar();
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoEntregaPropriaView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        controle.execute(this);
    }

    //region ItemAdapter
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_produto_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.PedidoEntregaProduto_tvDescricao)).setText(mItens.get(position)[0]);
            ((TextView) holder.itemView.findViewById(R.id.PedidoEntregaProduto_tvQuantidade)).setText(mItens.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return mItens.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }
    }
    //endregion
}
