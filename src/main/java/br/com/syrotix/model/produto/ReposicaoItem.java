/*
 * Maps one product line of a restocking order to the reposicao_item table, tied to its parent
 * through fk_reposicao, with a quantity that starts at 1.
 */
package br.com.syrotix.model.produto;

import bindroid.trackable.TrackableField;

import genericFutura.model.produto.BaseCadastroProduto;

/** Produto pedido numa reposição (tabela reposicao_item). */
public class ReposicaoItem extends BaseCadastroProduto {

    protected TrackableField<Integer> Fk_reposicao = addCampo("fk_reposicao", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Float> Quantidade = addCampo("quantidade", new TrackableField<Float>(1f), Float.class);

    @Override
    protected String getTabela() {
        return "reposicao_item";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_reposicao";
    }

    public void setReposicaoInteger(Integer pReposicao) {
        Fk_reposicao.set(pReposicao);
    }

    public Integer getProdutoInteger() {
        return Fk_produto.get();
    }

    public void setProdutoInteger(Integer pProdutoInteger) throws Exception {
        carregarProduto(pProdutoInteger);
    }

    public float getQuantidade() {
        // A null stored quantity reads as 0 instead of failing on unboxing.
        return Quantidade.get() == null ? 0f : Quantidade.get();
    }

    public void setQuantidade(float pQuantidade) {
        Quantidade.set(pQuantidade);
    }
}
