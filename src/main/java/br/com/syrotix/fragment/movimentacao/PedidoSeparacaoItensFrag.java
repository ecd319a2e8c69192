/*
 * Records how much of each order item has been picked. A scanned or typed code is resolved through
 * the local barcode, box-code and reference tables into a product id and a quantity. That quantity
 * is added to the first matching item of the PedidoSeparacao shared by the host. Tapping a row
 * replaces the picked quantity through a dialog, and a long press opens the lot dialog for the
 * related order item. Changes go through setQuantidadeSeparada so the row redraws, and an enabled
 * flag kept here is applied to the whole view and to every row.
 */
package br.com.syrotix.fragment.movimentacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.dialog.NroLoteDialog;
import br.com.syrotix.dialog.PedidoConferenciaItemDialog;
import br.com.syrotix.interfaces.PedidoSeparacaoListener;
import br.com.syrotix.view.QrCodePedidoSeparacaoActivity;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.PedidoSeparacao;
import genericFutura.model.pedido.PedidoSeparacaoItem;
import genericFutura.model.produto.Produto;
import genericFutura.utils.GenericUtils;

/**
 * Itens da separação: o código lido ou digitado (código de barras, de caixa ou referência) soma ao
 * item do produto; o toque na linha digita a quantidade separada e o toque longo abre os lotes do
 * item do pedido. A câmera (QrCodePedidoSeparacaoActivity) lê um código por vez. A tela precisa
 * implementar PedidoSeparacaoListener.
 */
public class PedidoSeparacaoItensFrag extends Fragment {
    /**
     * Ties the scanner's result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_CODIGO = 3;

    /**
     * Taken from the host in onActivityCreated. The adapter and every handler read and change this
     * same object in place.
     */
    private PedidoSeparacao mSeparacao;
    /**
     * Kept so that a setEnabled call made before the view exists still takes effect in
     * onActivityCreated and on each bind.
     */
    private boolean mEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pedido_separacao_itens, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement PedidoSeparacaoListener, otherwise this cast throws.
        mSeparacao = ((PedidoSeparacaoListener) getActivity()).getPedidoSeparacao();

        RecyclerView vRecyclerView = getView().findViewById(R.id.PedidoSeparacaoItensFrag_rvItens);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        vRecyclerView.setAdapter(new ItemAdapter());

        ((EditText) getView().findViewById(R.id.PedidoSeparacaoItensFrag_edCodigoBarra)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter with a non-blank field starts the lookup. Every other
                // key returns false and reaches the EditText normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && !((EditText) v).getText().toString().trim().isEmpty()) {
                    setItemByCodigo();
                    return true;
                }
                return false;
            }
        });
        getView().findViewById(R.id.PedidoSeparacaoItensFrag_imgBtnScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), QrCodePedidoSeparacaoActivity.class), REQUEST_CODIGO);
            }
        });
        // Applies any setEnabled call made before the view existed.
        setEnabled(mEnabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data leaves the field alone. On success the code is put in
        // the field, and setItemByCodigo reads it back from there.
        if (requestCode == REQUEST_CODIGO && resultCode == Activity.RESULT_OK && data != null) {
            ((EditText) getView().findViewById(R.id.PedidoSeparacaoItensFrag_edCodigoBarra)).setText(data.getStringExtra(QrCodePedidoSeparacaoActivity.QR_CODE_VALUE_RETURN));
            setItemByCodigo();
        }
    }

    /** Guarda o estado e o aplica à view quando ela já existe. */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
        }
    }

    /**
     * Um código de caixa soma o fator de conversão (ou 1/fator, na divisão); os demais somam 1 ao
     * primeiro item do produto.
     */
    private void setItemByCodigo() {
        EditText vEdCodigo = getView().findViewById(R.id.PedidoSeparacaoItensFrag_edCodigoBarra);
        String vCodigo = vEdCodigo.getText().toString().trim();
        // Cleared before the lookup, so the field is empty for the next code even when this one is
        // not found.
        vEdCodigo.setText("");
        try {
            float vQuantidade = 1;
            String vProduto = null;
            // Lookup order is barcode table first. When box codes are on, a barcode registered as
            // a box points to the unit barcode, an operation and a factor. If that yields no
            // product, the barcode's own product is used, and as a last resort the product
            // reference.
            String vIdCodigoBarra = BaseDados.getInstance().getLoockup(vCodigo, "produto_codigo_barra", "codigo_barra", "_id", null);
            if (vIdCodigoBarra != null && Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                String[] vCaixa = BaseDados.getInstance().getLoockup(vIdCodigoBarra, "produto_codigo_caixa", "fk_cod_bar_caixa",
                        new String[]{"fk_cod_bar_produto", "operacao", "fator_conversao"}, null);
                if (vCaixa != null && vCaixa.length != 0) {
                    vProduto = BaseDados.getInstance().getLoockup(vCaixa[0], "produto_codigo_barra", "_id", "fk_produto", null);
                    // operacao is an ordinal of TipoFatorConversao. For example, factor 4 with
                    // DIVISAO adds 0.25, and factor 12 with any other operation adds 12.
                    float vFator = Float.valueOf(vCaixa[2]);
                    vQuantidade = Produto.TipoFatorConversao.values()[Integer.valueOf(vCaixa[1])] == Produto.TipoFatorConversao.DIVISAO ? 1 / vFator : vFator;
                }
            }
            // Also reached when a box row's unit barcode has no product. The barcode's own product
            // is then used, and the quantity already taken from the box is kept.
            if (vProduto == null && vIdCodigoBarra != null) {
                vProduto = BaseDados.getInstance().getLoockup(vIdCodigoBarra, "produto_codigo_barra", "_id", "fk_produto", null);
            }
            if (vProduto == null) {
                vProduto = BaseDados.getInstance().getLoockup(vCodigo, "produto", "referencia", "_id", null);
            }

            // Only the first item for the product gets the quantity, even if the order lists it
            // twice. No product, or no matching item, ends in the not-found error shown below.
            for (int i = 0; vProduto != null && i < mSeparacao.getItemCount(); i++) {
                PedidoSeparacaoItem vItem = mSeparacao.getItem(i);
                // vProduto holds an id as text. Non-numeric text makes Integer.valueOf throw, and
                // that is shown like any other error.
                if (vItem.getProduto().getId().equals(Integer.valueOf(vProduto))) {
                    setQuantidadeSeparada(vItem, vItem.getQuantidadeSeparada() + vQuantidade);
                    Toast.makeText(getActivity(), R.string.efetuando_contagem_do_produto, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            throw new ExceptionRes(R.string.separacao_produto_nao_encontrado);
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void setQuantidadeSeparada(PedidoSeparacaoItem pItem, float pQuantidade) {
        // Redraws only this item's row, which relies on indexOfItem finding the same instance held
        // by mSeparacao.
        pItem.setQuantidadeSeparada(pQuantidade);
        ((RecyclerView) getView().findViewById(R.id.PedidoSeparacaoItensFrag_rvItens)).getAdapter().notifyItemChanged(mSeparacao.indexOfItem(pItem));
    }

    private void onItemClick(final PedidoSeparacaoItem pItem) {
        // The dialog opens at the current picked quantity, and its result replaces that quantity
        // rather than adding to it.
        PedidoConferenciaItemDialog.mostrar(getActivity(), pItem.getProdutoDescricao(),
                getString(R.string.rotulo_quantidade) + " " + GenericUtils.formatarQuantidade(pItem.getQuantidade()), pItem.getQuantidadeSeparada(),
                new PedidoConferenciaItemDialog.OnContagem() {
                    @Override
                    public void onContagem(float pContagem) {
                        setQuantidadeSeparada(pItem, pContagem);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Lotes do item do pedido que este item separa, no servidor. */
    private void onItemLongClick(PedidoSeparacaoItem pItem) {
        // Finds the order item through the local pedido_separacao_item table. Without a match no
        // dialog opens.
        String vPedidoItem = BaseDados.getInstance().getLoockup(String.valueOf(pItem.getId()), "pedido_separacao_item", "_id", "fk_pedido_item", null);
        if (vPedidoItem == null) {
            return;
        }
        new NroLoteDialog().show(getActivity(), Integer.valueOf(vPedidoItem), pItem.getProduto().getId(), pItem.getProdutoDescricao(),
                (double) pItem.getQuantidade());
    }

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
            return new ViewHolder((LinearLayout) LayoutInflater.from(pParent.getContext()).inflate(R.layout.pedido_conferencia_lista_itens, pParent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder pViewHolder, int pPosition) {
            final PedidoSeparacaoItem vItem = mSeparacao.getItem(pPosition);
            LinearLayout vll = pViewHolder.mLinearLayout;
            // Positive means some is still to be picked, negative means more was picked than
            // ordered. Only exactly 0 gets the aberto color, and any other value gets the
            // cancelado color.
            float vDiferenca = vItem.getQuantidade() - vItem.getQuantidadeSeparada();

            // The first row hides its divider.
            vll.findViewById(R.id.PedidoConferenciaItens_lyDivider).setVisibility(pPosition == 0 ? View.GONE : View.VISIBLE);
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvId)).setText(String.valueOf(vItem.getProduto().getId()));
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvCodBarra)).setText(vItem.getProdutoCodigoBarra());
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvDescricao)).setText(vItem.getProdutoDescricao());
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvQuantidade)).setText(GenericUtils.formatarQuantidade(vItem.getQuantidade()));
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvContagem)).setText(GenericUtils.formatarQuantidade(vItem.getQuantidadeSeparada()));
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvDiferenca)).setText(GenericUtils.formatarQuantidade(vDiferenca));
            vll.findViewById(R.id.PedidoConferenciaItens_lyStatus).setBackgroundColor(ContextCompat.getColor(getContext(),
                    vDiferenca == 0 ? R.color.pedido_status_aberto : R.color.pedido_status_cancelado));

            // A disabled row ignores taps and long presses even though the listeners below are
            // set.
            vll.setEnabled(mEnabled);
            vll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onItemClick(vItem);
                }
            });
            vll.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    onItemLongClick(vItem);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared separation directly, so the row count follows its current items.
            return mSeparacao.getItemCount();
        }
    }
}
