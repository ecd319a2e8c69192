/*
 * Reads the order header and item lines from the local database once in onCreate and shows them.
 * Confirming asks for agreement in a dialog, then sends one request with the order id, the
 * delivery type from the intent and ENTREGUE. mPedidoID and mTipo are read from the intent before
 * anything else; the queries and the send both use them.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.controle.ControleReplicacaoGravarEntregas;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Retirada de um pedido na loja: o pedido baixado para o aparelho ("id"), seus itens e a
 * confirmação da retirada, gravada no servidor como ENTREGUE para o tipo de entrega recebido em
 * "tipo". Confirmada a retirada, a tela volta para a lista.
 */
public class PedidoRetiraLojaView extends NavigationDrawerView {

    /**
     * 0 when the intent carries no id; the queries then look up _id 0.
     */
    private int mPedidoID;
    private TiposPedido.TipoEntregaTipo mTipo;
    /**
     * Item rows as {product key, description, formatted quantity}.
     */
    private final ArrayList<String[]> mItens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPedidoID = getIntent().getIntExtra("id", 0);
        mTipo = (TiposPedido.TipoEntregaTipo) getIntent().getSerializableExtra("tipo");

        // Called before the adapter is set, so mItens is already full when the adapter first
        // counts it and no notify is needed.
        carregarPedido();

        RecyclerView vItens = findViewById(R.id.PedidoRetiraLojaView_rvItens);
        vItens.setLayoutManager(new LinearLayoutManager(this));
        vItens.setAdapter(new ItemAdapter());

        findViewById(R.id.PedidoRetiraLojaView_fabConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmarRetirada runs only from the listener passed here; the other dialog
                // choice is given no listener.
                FuncoesUteis.Confirmacao(R.string.retira_confirmar_titulo, R.string.retira_confirmar_mensagem, PedidoRetiraLojaView.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmarRetirada();
                            }
                        }, null);
            }
        });
    }

    /** Cabeçalho e itens do pedido gravado no aparelho. */
    private void carregarPedido() {
        try (Cursor c = BaseDados.getInstance().select("select p.nro_pedido, c.fantasia, p.total_pedido from pedido p "
                + "left join cadastro c on (c._id = p.fk_cadastro) where p._id = ?", new String[]{String.valueOf(mPedidoID)})) {
            // When the order is not found, the title and fields keep what the layout gave them.
            if (c.moveToFirst()) {
                // The title becomes the order label followed by the order number.
                setTitle(String.format("%s %s", getString(R.string.pedido_nro), c.getString(0)));
                ((TextView) findViewById(R.id.PedidoRetiraLojaView_tvCliente)).setText(c.getString(1));
                ((TextView) findViewById(R.id.PedidoRetiraLojaView_tvValorTotal)).setText(GenericUtils.formatarValor(c.getFloat(2)));
            }
        }
        // The left join keeps items whose product is missing locally; their description is null,
        // which TextView shows as empty.
        try (Cursor c = BaseDados.getInstance().select("select i.fk_produto, p.descricao, i.quantidade from pedido_item i "
                + "left join produto p on (p._id = i.fk_produto) where i.fk_pedido = ? order by i.sequencia, i._id", new String[]{String.valueOf(mPedidoID)})) {
            while (c.moveToNext()) {
                // Quantities go through formatarQuantidade, while the header total above goes
                // through formatarValor.
                mItens.add(new String[]{c.getString(0), c.getString(1), GenericUtils.formatarQuantidade(c.getFloat(2))});
            }
        }
    }

    /** O servidor só aceita a retirada de um pedido ainda sem entrega; o erro aparece na tela. */
    private void confirmarRetirada() {
        ControleReplicacaoGravarEntregas vGravar = new ControleReplicacaoGravarEntregas();
        vGravar.addPedido(mPedidoID);
        // Requires the tipo extra; its ordinal is the type the request carries.
        vGravar.setTipoControleEntrega(mTipo.ordinal());
        vGravar.setStatus(TiposPedido.PedidoEntregaStatus.ENTREGUE.ordinal());
        vGravar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                Toast.makeText(PedidoRetiraLojaView.this, R.string.retira_confirmada, Toast.LENGTH_SHORT).show();
                // Only success leaves the screen; an error keeps it open, so the pickup can be
                // confirmed again.
                voltar();
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(PedidoRetiraLojaView.this, pErro, MensagemView.MensageTipo.ERRO);
            }
        });
        vGravar.execute(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_retira_loja_view;
    }

    /**
     * Binds each mItens entry to one row; rows are LinearLayouts, and the holder keeps that root.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLinearLayout;

            public ViewHolder(LinearLayout ll) {
                super(ll);
                mLinearLayout = ll;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
            return new ViewHolder((LinearLayout) LayoutInflater.from(pParent.getContext()).inflate(R.layout.pedido_retira_loja_item, pParent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder pViewHolder, int pPosition) {
            // Array positions follow carregarPedido: 0 is the product key, 1 the description, 2
            // the quantity.
            String[] vItem = mItens.get(pPosition);
            ((TextView) pViewHolder.mLinearLayout.findViewById(R.id.PedidoRetiraLojaItem_tvId)).setText(vItem[0]);
            ((TextView) pViewHolder.mLinearLayout.findViewById(R.id.PedidoRetiraLojaItem_tvDescricao)).setText(vItem[1]);
            ((TextView) pViewHolder.mLinearLayout.findViewById(R.id.PedidoRetiraLojaItem_tvQuantidade)).setText(vItem[2]);
        }

        @Override
        public int getItemCount() {
            return mItens.size();
        }
    }
}
