/*
 * Maps one row of produto_codigo_caixa and holds the two barcode rows that it points to. LoadDB
 * reads this row first and then loads the box barcode and the unit barcode through the foreign
 * keys it has just read, so both barcode objects are filled only after LoadDB. The operation is
 * stored as an ordinal of Produto.TipoFatorConversao and read back by index.
 */
package genericFutura.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Código de barras de uma caixa (tabela produto_codigo_caixa): fk_cod_bar_caixa é o código lido,
 * fk_cod_bar_produto o código da unidade, e a quantidade é convertida pela operação e pelo fator.
 */
public class ProdutoCodigoCaixa extends BaseCadastro {

    protected TrackableField<Integer> Fk_cod_bar_caixa = addCampo("fk_cod_bar_caixa", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_cod_bar_produto = addCampo("fk_cod_bar_produto", new TrackableField<Integer>(null), Integer.class);
    /**
     * The default 0 selects the first TipoFatorConversao constant. Any stored value must be a
     * valid ordinal of that enum.
     */
    protected TrackableField<Integer> Operacao = addCampo("operacao", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Float> FatorConversao = addCampo("fator_conversao", new TrackableField<Float>(1f), Float.class);

    private final ProdutoCodigoBarra mCodigoBarraCaixa = new ProdutoCodigoBarra();
    private final ProdutoCodigoBarra mCodigoBarraProduto = new ProdutoCodigoBarra();

    @Override
    protected String getTabela() {
        return "produto_codigo_caixa";
    }

    @Override
    public boolean LoadDB(Integer id) throws Exception {
        // super.LoadDB has to run first because it fills the two foreign keys used below. The
        // returned flag comes only from this row, not from the two barcode loads.
        boolean lAchou = super.LoadDB(id);
        mCodigoBarraCaixa.LoadDB(Fk_cod_bar_caixa.get());
        mCodigoBarraProduto.LoadDB(Fk_cod_bar_produto.get());
        return lAchou;
    }

    public ProdutoCodigoBarra getCodigoBarraCaixa() {
        return mCodigoBarraCaixa;
    }

    public ProdutoCodigoBarra getCodigoBarraProduto() {
        return mCodigoBarraProduto;
    }

    public Produto.TipoFatorConversao getOperacao() {
        return Produto.TipoFatorConversao.values()[Operacao.get()];
    }

    public float getFatorConversao() {
        return FatorConversao.get();
    }
}
