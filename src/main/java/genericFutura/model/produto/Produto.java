/*
 * Extends ProdutoLoockup with the grid columns and with the product's barcodes, box codes and
 * images. LoadDB loads the base row, then runs three id queries keyed on the product id and loads
 * each child record. It replaces the previous lists only after all three are read. The barcode
 * shown is either one set by the caller or the first loaded code, and box-code lookups search only
 * the boxes from the last LoadDB.
 */
package genericFutura.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;

import genericFutura.bd.produto.ProdutoDB;

import java.util.ArrayList;

/**
 * Produto com seus códigos de barras, códigos de caixa e fotos, lidos junto em LoadDB. A cor, o
 * tamanho e a especificação são os da grade do produto.
 */
public class Produto extends ProdutoLoockup {

    /**
     * Ordinal gravado em produto.fator_conversao_tipo e em produto_codigo_caixa.operacao: a caixa
     * vale fator unidades (MULTIPLICACAO) ou 1/fator (DIVISAO).
     */
    public enum TipoFatorConversao {
        /**
         * Only ordinals are stored, so reordering these two constants would swap the meaning of
         * saved rows. With fator 12, a MULTIPLICACAO box holds 12 units and a DIVISAO box holds
         * 1/12.
         */
        MULTIPLICACAO,
        DIVISAO
    }

    protected TrackableField<Integer> Fk_produto_cor = addCampo("fk_produto_cor", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_produto_tamanho = addCampo("fk_produto_tamanho", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_produto_especificacao = addCampo("fk_produto_especificacao", new TrackableField<Integer>(null), Integer.class);

    // Código com que o produto foi digitado ou lido; null usa o primeiro código do produto.
    private final TrackableField<String> CodigoBarra = new TrackableField<>(null);
    /**
     * Starts as an empty list, so getFirstProdutoCodigoBarras returns null rather than failing
     * before any LoadDB.
     */
    private final TrackableField<ArrayList<ProdutoCodigoBarra>> CodigosBarras = new TrackableField<>(new ArrayList<ProdutoCodigoBarra>());
    private ArrayList<ProdutoCodigoCaixa> mCodigosCaixa = new ArrayList<>();
    /**
     * Left null until the first LoadDB; getProdutoImagensCount treats that as 0.
     */
    private ArrayList<ProdutoImagem> mImagens;

    @Override
    public boolean LoadDB(Integer id) throws Exception {
        // Cleared first so that a code chosen for a previous product is not kept for the new one.
        CodigoBarra.set(null);
        boolean lAchou = super.LoadDB(id);
        // The queries use the id held after the base load, passed as text for the bound parameter.
        String lId = String.valueOf(getId());

        ArrayList<ProdutoCodigoBarra> lCodigos = new ArrayList<>();
        for (Integer lCodigoId : ProdutoDB.getIds("select _id from produto_codigo_barra where fk_produto = ? order by _id", lId)) {
            ProdutoCodigoBarra lCodigo = new ProdutoCodigoBarra();
            lCodigo.LoadDB(lCodigoId);
            lCodigos.add(lCodigo);
        }

        ArrayList<ProdutoCodigoCaixa> lCaixas = new ArrayList<>();
        // Boxes belong to the product through its barcodes: a box row counts when its
        // fk_cod_bar_produto points to one of this product's produto_codigo_barra rows.
        for (Integer lCaixaId : ProdutoDB.getIds("select cx._id from produto_codigo_caixa cx inner join produto_codigo_barra cb on (cb._id = cx.fk_cod_bar_produto) where cb.fk_produto = ? order by cx._id", lId)) {
            ProdutoCodigoCaixa lCaixa = new ProdutoCodigoCaixa();
            lCaixa.LoadDB(lCaixaId);
            lCaixas.add(lCaixa);
        }

        ArrayList<ProdutoImagem> lImagens = new ArrayList<>();
        for (Integer lImagemId : ProdutoDB.getIds("select _id from produto_imagem where fk_produto = ? order by _id", lId)) {
            ProdutoImagem lImagem = new ProdutoImagem();
            lImagem.LoadDB(lImagemId);
            lImagens.add(lImagem);
        }

        // Assigned only after all three reads finish, so an exception in a child LoadDB leaves the
        // old lists in place.
        mCodigosCaixa = lCaixas;
        mImagens = lImagens;
        CodigosBarras.set(lCodigos);
        return lAchou;
    }

    //region Códigos de barras

    public String getCodigoBarra() {
        return CodigoBarra.get() != null ? CodigoBarra.get() : getFirstProdutoCodigoBarras();
    }

    public void setCodigoBarra(String pCodigoBarra) {
        CodigoBarra.set(pCodigoBarra);
    }

    public ProdutoCodigoBarra getProdutoCodigoBarras(int pIndice) {
        // The index must be below the number of loaded codes, or get throws
        // IndexOutOfBoundsException.
        return CodigosBarras.get().get(pIndice);
    }

    public String getFirstProdutoCodigoBarras() {
        return CodigosBarras.get().isEmpty() ? null : CodigosBarras.get().get(0).getCodigoBarra();
    }

    /** Indica se o código é o de uma caixa deste produto. */
    public boolean isCodigoCaixas(String pCodigo) {
        return getCodigoCaixa(pCodigo) != null;
    }

    public ProdutoCodigoCaixa getCodigoCaixa(String pCodigo) {
        // Searches the loaded boxes one by one, comparing exact text. A null code never matches
        // and yields null.
        for (ProdutoCodigoCaixa lCaixa : mCodigosCaixa)
            if (pCodigo != null && pCodigo.equals(lCaixa.getCodigoBarraCaixa().getCodigoBarra()))
                return lCaixa;
        return null;
    }

    //endregion

    //region Fotos

    /** null enquanto nenhum produto foi lido. */
    public ArrayList<ProdutoImagem> getProdutoImagens() {
        return mImagens;
    }

    public int getProdutoImagensCount() {
        return mImagens == null ? 0 : mImagens.size();
    }

    public ProdutoImagem getProdutoImagem(int pIndice) {
        return mImagens.get(pIndice);
    }

    //endregion

    //region Textos mostrados na tela

    public String getIdStr() {
        // Null and 0 both give empty text, so a product not yet loaded shows nothing.
        return getId() == null || getId() == 0 ? "" : String.valueOf(getId());
    }

    public String getProdutoCorDescricao() {
        return descricaoGrade("produto_cor", Fk_produto_cor.get());
    }

    public String getProdutoTamanhoDescricao() {
        return descricaoGrade("produto_tamanho", Fk_produto_tamanho.get());
    }

    public String getProdutoEspecificacaoDescricao() {
        return descricaoGrade("produto_especificacao", Fk_produto_especificacao.get());
    }

    private static String descricaoGrade(String pTabela, Integer pId) {
        // Looks up descricao by _id in the given grid table. A null id skips the query and gives
        // null.
        return pId == null ? null : BaseDados.getInstance().getLoockup(String.valueOf(pId), pTabela, "_id", "descricao", null);
    }

    //endregion
}
