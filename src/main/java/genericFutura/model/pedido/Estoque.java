package genericFutura.model.pedido;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;

import futura.android.application.br.ExceptionRes;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoLoockup;

/**
 * Consulta de estoque: guarda o produto escolhido (por código ou pela grade) e avisa a tela a cada
 * produto carregado.
 */
public class Estoque {

    public interface OnLoadProdutoListener {
        void onLoadProduto(ProdutoLoockup produto);
    }

    private final Produto mProduto = new Produto();
    private OnLoadProdutoListener mOnLoadProdutoListener;
    private IProdutoGradeListener mProdutoGradeDialogListener;

    public void setOnLoadProdutoListener(OnLoadProdutoListener pListener) {
        mOnLoadProdutoListener = pListener;
    }

    public void setProdutoGradeDialogListener(IProdutoGradeListener pListener) {
        mProdutoGradeDialogListener = pListener;
    }

    public ProdutoLoockup getProdutoLoockup() {
        return mProduto;
    }

    /** null enquanto nenhum produto foi carregado. */
    public Integer getProdutoInteger() {
        return mProduto.getId() == null || mProduto.getId() == 0 ? null : mProduto.getId();
    }

    public void setProdutoInteger(Integer pProdutoInteger) throws Exception {
        if (!ProdutoDB.getInstance().LoadProduto(pProdutoInteger, mProduto))
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        onLoadProduto();
    }

    /** Código vazio ou aberto na grade não carrega nada agora (a grade chama setProdutoInteger). */
    public void setCarregarProdutoByType(String pProdutoCodigo) throws Exception {
        if (ProdutoDB.getInstance().CarregarProdutoByType(pProdutoCodigo, mProduto, mProdutoGradeDialogListener))
            onLoadProduto();
    }

    private void onLoadProduto() {
        if (mOnLoadProdutoListener != null)
            mOnLoadProdutoListener.onLoadProduto(mProduto);
    }
}
