/*
 * Shows the items tab of a product list form and edits the ProdutoLista that the host activity (a
 * ListaEtiquetaCadastroListener) owns. A typed code is submitted with the Done or Enter key or the
 * add button. It is loaded into the host's item being typed and added with the typed quantity. The
 * scanner button opens the capture activity with the host as its listener. The adapter keeps no
 * data of its own and reads the host's list on every call, so each change must be followed by
 * notifyDataSetChanged, which setVisibleCardViewItens does. That method also hides the card when
 * the list is empty.
 */
package br.com.syrotix.fragment.produtolista;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.ui.cameraNew.ListaEtiquetaBarcodeCaptureActivity;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.interfaces.ListaEtiquetaCadastroListener;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.utils.GenericUtils;

/**
 * Aba "Itens" do cadastro de lista de produtos: digitação de um código com a quantidade, leitura
 * pela câmera (ListaEtiquetaBarcodeCaptureActivity, o resultado volta para a tela em onCapture) e a
 * lista dos itens, com exclusão.
 */
public class ProdutoListaCadastroItensFrag extends Fragment implements View.OnClickListener {

    private ListaEtiquetaCadastroListener mListener;
    private Boolean mEnabled;
    private ItensAdapter mAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host does not implement the listener, and
        // every method here depends on it.
        mListener = (ListaEtiquetaCadastroListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_produto_lista_cadastro_itens, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ProdutoListaCadastroItens_btnAdicionar).setOnClickListener(this);
        view.findViewById(R.id.ProdutoListaCadastroItens_btnScanner).setOnClickListener(this);
        ((EditText) view.findViewById(R.id.ProdutoListaCadastroItens_edCodigo)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions usually pass a null event, so Done is checked by actionId. A
                // hardware Enter counts only on ACTION_DOWN, so its key-up does not add the code a
                // second time. Returning true consumes the key.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    adicionarCodigo();
                    return true;
                }
                return false;
            }
        });

        RecyclerView rvItens = view.findViewById(R.id.ProdutoListaCadastroItens_rvItens);
        rvItens.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before setEnabled, which notifies it, and before
        // setVisibleCardViewItens, which calls notifyDataSetChanged without a null check.
        mAdapter = new ItensAdapter();
        rvItens.setAdapter(mAdapter);

        // A value stored by an earlier setEnabled call takes priority over the host's default.
        if (mEnabled == null)
            mEnabled = mListener.getEnabled();
        setEnabled(mEnabled);

        atualizarDataBindingProduto();
        setVisibleCardViewItens();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ProdutoListaCadastroItens_btnAdicionar:
                adicionarCodigo();
                break;
            case R.id.ProdutoListaCadastroItens_btnScanner:
                // The hosting activity is cast to OnArrayCaptureListener, so it must implement
                // that interface. The current list and its type go to the capture screen.
                ListaEtiquetaBarcodeCaptureActivity.execute(getActivity(), (VendaBarcodeCaptureActivity.OnArrayCaptureListener) getActivity(),
                        mListener.getProdutoLista(), mListener.getTipo());
                break;
        }
    }

    /**
     * Carrega o produto do código digitado no item em digitação e o inclui na lista com a
     * quantidade informada. Produto com grade abre a grade, que inclui os itens pela tela.
     */
    private void adicionarCodigo() {
        EditText edCodigo = getView().findViewById(R.id.ProdutoListaCadastroItens_edCodigo);
        String codigo = edCodigo.getText().toString().trim();
        // A blank or whitespace-only code is ignored without a message.
        if (codigo.isEmpty())
            return;

        try {
            ProdutoLista lista = mListener.getProdutoLista();
            ProdutoListaItem item = mListener.getProdutoListaItem();
            // o item em digitação já entrou na lista: começa outro
            if (lista.indexOfItem(item) >= 0)
                item = mListener.onNovoItemDigitacao();

            // The item is added only when setCarregarProdutoByType returns true. The code field is
            // still cleared and the screen refreshed when it returns false.
            if (item.setCarregarProdutoByType(codigo)) {
                String quantidade = ((EditText) getView().findViewById(R.id.ProdutoListaCadastroItens_edQuantidade)).getText().toString();
                // 1f is the default given to strToFloatDef for quantity text it cannot convert,
                // such as an empty field.
                item.setQuantidade(FuncoesUteis.strToFloatDef(quantidade, 1f));
                lista.AddItem(item);
            }
            edCodigo.setText("");
            atualizarDataBindingProduto();
            setVisibleCardViewItens();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * This stores the state even without a view. It also notifies the adapter, so the remove
     * buttons in each row show or hide to match.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() == null)
            return;
        getView().findViewById(R.id.ProdutoListaCadastroItens_edCodigo).setEnabled(enabled);
        getView().findViewById(R.id.ProdutoListaCadastroItens_edQuantidade).setEnabled(enabled);
        getView().findViewById(R.id.ProdutoListaCadastroItens_btnAdicionar).setEnabled(enabled);
        getView().findViewById(R.id.ProdutoListaCadastroItens_btnScanner).setEnabled(enabled);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /** Mostra o produto do item em digitação. */
    public void atualizarDataBindingProduto() {
        if (getView() == null)
            return;
        // The binding is redone on each call because onNovoItemDigitacao can replace the item
        // object the label should follow.
        UiBinder.bind(getView(), R.id.ProdutoListaCadastroItens_tvProduto, "Text", mListener.getProdutoListaItem(), "ProdutoDescricao", BindingMode.ONE_WAY);
    }

    /** A lista de itens aparece quando há itens, e é atualizada. */
    public void setVisibleCardViewItens() {
        if (getView() == null)
            return;
        getView().findViewById(R.id.ProdutoListaCadastroItens_cvItens)
                .setVisibility(mListener.getProdutoLista().getItemCount() > 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private class ItensAdapter extends RecyclerView.Adapter<ItensAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View v) {
                super(v);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.produto_lista_cadastro_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each row is read from the host's list by position when it is bound. The final local
            // gives the remove listener the row's own object.
            final ProdutoListaItem item = mListener.getProdutoLista().getItem(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.ProdutoListaItem_tvDescricao)).setText(item.getProdutoDescricao());
            ((TextView) v.findViewById(R.id.ProdutoListaItem_tvCodigo)).setText(item.getProdutoCodigoBarra());
            ((TextView) v.findViewById(R.id.ProdutoListaItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(item.getQuantidade()));

            View btnRemover = v.findViewById(R.id.ProdutoListaItem_btnRemover);
            // Boolean.TRUE.equals treats a null mEnabled as disabled, so the button stays hidden
            // until a state is known.
            btnRemover.setVisibility(Boolean.TRUE.equals(mEnabled) ? View.VISIBLE : View.GONE);
            btnRemover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal is by object, not by position. The refresh then updates the rows and
                    // hides the card once the last item is gone.
                    mListener.getProdutoLista().RemoveItem(item);
                    setVisibleCardViewItens();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mListener.getProdutoLista().getItemCount();
        }
    }
}
