package genericFutura.model.produto;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;

import genericFutura.bd.produto.ProdutoDB;

/**
 * Registro ligado a um produto pela coluna fk_produto (itens de pedido, de lista, de conferência,
 * ...). O produto é lido junto com o registro.
 */
public abstract class BaseCadastroProduto extends BaseCadastro {

    protected TrackableField<Integer> Fk_produto = addCampo("fk_produto", new TrackableField<Integer>(null), Integer.class);

    protected final Produto mProduto = new Produto();

    @Override
    public boolean LoadDB(Integer id) throws Exception {
        boolean lAchou = super.LoadDB(id);
        mProduto.LoadDB(Fk_produto.get());
        return lAchou;
    }

    /** Lê o produto pelo id e o liga ao registro; id desconhecido gera produto_nao_encontrado. */
    protected void carregarProduto(Integer pProdutoId) throws Exception {
        if (!ProdutoDB.getInstance().LoadProduto(pProdutoId, mProduto))
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        Fk_produto.set(mProduto.getId());
    }

    public Produto getProduto() {
        return mProduto;
    }

    public String getProdutoDescricao() {
        return mProduto.getDescricao();
    }

    public String getProdutoCodigoBarra() {
        return mProduto.getCodigoBarra();
    }

    public String getProdutoCodigoReferencia() {
        return mProduto.getReferencia();
    }
}
