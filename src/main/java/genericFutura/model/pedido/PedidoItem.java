/*
 * Maps a pedido_item row and fills it from a product chosen either by id or by a typed code. Both
 * paths load the product into the shared mProduto, set Fk_produto, and then call atualizarProduto,
 * which needs that id to look up the price. The grade dialog listener set here is passed to
 * ProdutoDB in case a code opens the product grid instead of loading directly.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.produtograde.IProdutoGradeListener;

import futura.android.basedados.br.BaseDados;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.BaseCadastroProduto;

/**
 * Item de pedido (tabela pedido_item). Ao receber um produto, o valor unitário vem da tabela de
 * preço padrão dos parâmetros e a quantidade começa em 1.
 */
public class PedidoItem extends BaseCadastroProduto {

    protected TrackableField<Integer> Fk_pedido = addCampo("fk_pedido", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Sequencia = addCampo("sequencia", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Integer> Fk_codigo_barra = addCampo("fk_codigo_barra", new TrackableField<Integer>(null), Integer.class);
    /**
     * Defaults to 1, so an item created for a new product already counts one unit.
     */
    protected TrackableField<Float> Quantidade = addCampo("quantidade", new TrackableField<Float>(1f), Float.class);
    protected TrackableField<Float> ValorUnitario = addCampo("valor_unitario", new TrackableField<Float>(null), Float.class);
    protected TrackableField<Float> QuantidadeConferida = addCampo("quantidade_conferida", new TrackableField<Float>(0f), Float.class);
    protected TrackableField<Float> QuantidadeConfEntrega = addCampo("quantidade_conf_entrega", new TrackableField<Float>(0f), Float.class);

    /**
     * Null unless setProdutoGradeDialogListener was called; it is passed as is to
     * CarregarProdutoByType.
     */
    protected IProdutoGradeListener mProdutoGradeDialogListener;

    @Override
    protected String getTabela() {
        return "pedido_item";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_pedido";
    }

    public void setProdutoGradeDialogListener(IProdutoGradeListener pProdutoGradeListener) {
        mProdutoGradeDialogListener = pProdutoGradeListener;
    }

    //region Produto

    public Integer getProdutoInteger() {
        return Fk_produto.get();
    }

    public void setProdutoInteger(Integer pProdutoInteger) throws Exception {
        // carregarProduto throws for an unknown id before any field changes. It also sets
        // Fk_produto, which atualizarProduto then reads.
        carregarProduto(pProdutoInteger);
        atualizarProduto();
    }

    /**
     * Carrega o produto pelo tipo de código dos parâmetros. Devolve false para código vazio ou
     * quando a grade de produtos foi aberta para a escolha.
     */
    public boolean setCarregarProdutoByType(String pProdutoCodigo) throws Exception {
        if (!ProdutoDB.getInstance().CarregarProdutoByType(pProdutoCodigo, mProduto, mProdutoGradeDialogListener))
            return false;
        // Set before atualizarProduto, because the price lookup reads getProdutoInteger.
        Fk_produto.set(mProduto.getId());
        atualizarProduto();
        return true;
    }

    // Código de barras usado e valor unitário do produto recém carregado.
    private void atualizarProduto() {
        String lCodigo = mProduto.getCodigoBarra();
        // getCodigoBarra gives the code set on the product, or its first code when none was set.
        // That code's row id is looked up in produto_codigo_barra, and a null or unknown code
        // leaves the link null.
        String lCodigoId = lCodigo == null ? null : BaseDados.getInstance().getLoockup(lCodigo, "produto_codigo_barra", "codigo_barra", "_id", null);
        Fk_codigo_barra.set(lCodigoId == null ? null : Integer.valueOf(lCodigoId));
        // Replaces any price set earlier with setUnitValor each time a product is loaded.
        ValorUnitario.set(ProdutoDB.getInstance().getValor(getProdutoInteger(), Parametros.getInstace().getTabelaPrecoPadraoInteger()));
    }

    public Integer getFk_codigo_barraInteger() {
        return Fk_codigo_barra.get();
    }

    //endregion

    public Float getUnitValor() {
        return ValorUnitario.get();
    }

    public void setUnitValor(Float pValor) {
        ValorUnitario.set(pValor);
    }

    public float getQuantidade() {
        return Quantidade.get() == null ? 0f : Quantidade.get();
    }

    public void setQuantidade(float pQuantidade) {
        Quantidade.set(pQuantidade);
    }

    public void setQuantidadeConfEntrega(Float pQuantidade) {
        QuantidadeConfEntrega.set(pQuantidade);
    }
}
