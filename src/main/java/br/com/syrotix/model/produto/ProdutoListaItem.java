package br.com.syrotix.model.produto;

import android.app.Activity;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;

import futura.android.application.br.ExceptionRes;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.BaseCadastroProduto;

/**
 * Item de uma lista de produtos (tabela produto_lista_item). O valor é o preço do produto na
 * tabela da lista (ou na tabela padrão, sem lista).
 */
public class ProdutoListaItem extends BaseCadastroProduto {

    public interface IActivityListener {
        Activity ongetActivity();
    }

    public interface IProdutoListaListener {
        ProdutoLista ongetProdutoLista();
    }

    /** Resultado da digitação de um código: produto achado ou código desconhecido. */
    public interface onNewProduto {
        void ReferenciaNaoEncontrada(String referencia, ProdutoListaItem item) throws Exception;

        void CodBarrasNaoEncontrado(String codBarras, ProdutoListaItem item) throws Exception;

        void NovoProduto(ProdutoListaItem item) throws Exception;
    }

    protected TrackableField<Integer> Fk_produto_lista = addCampo("fk_produto_lista", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Float> Quantidade = addCampo("quantidade", new TrackableField<Float>(1f), Float.class);
    protected TrackableField<Float> Valor = addCampo("valor", new TrackableField<Float>(0f), Float.class);

    // Tela dona do item (quem digita os códigos).
    private IActivityListener mActivity;
    private IProdutoListaListener mProdutoLista;
    private IProdutoGradeListener mProdutoGradeDialogListener;
    private onNewProduto mOnNewProduto;

    @Override
    protected String getTabela() {
        return "produto_lista_item";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_produto_lista";
    }

    public void setActivity(IActivityListener pActivity) {
        mActivity = pActivity;
    }

    public void setProdutoLista(IProdutoListaListener pProdutoLista) {
        mProdutoLista = pProdutoLista;
    }

    public void setProdutoGradeDialogListener(IProdutoGradeListener pListener) {
        mProdutoGradeDialogListener = pListener;
    }

    public void setOnNewProduto(onNewProduto pOnNewProduto) {
        mOnNewProduto = pOnNewProduto;
    }

    public void setFk_produto_listaInteger(Integer pProdutoLista) {
        Fk_produto_lista.set(pProdutoLista);
    }

    public Integer getProdutoInteger() {
        return Fk_produto.get();
    }

    public void setProdutoInteger(Integer pProdutoInteger) throws Exception {
        carregarProduto(pProdutoInteger);
        atualizarValor();
    }

    /**
     * Carrega o produto pelo tipo de código dos parâmetros. Código não achado vai para a grade
     * e, se ela não abrir, para onNewProduto (referência ou código de barras não encontrado).
     * Devolve true quando o produto foi carregado.
     */
    public boolean setCarregarProdutoByType(String pCodigo) throws Exception {
        if (pCodigo == null || pCodigo.trim().isEmpty())
            return false;
        if (!ProdutoDB.getInstance().LoadProdutoByType(pCodigo, mProduto)) {
            // sem listener próprio, a grade vem da tela que recebe os produtos novos
            IProdutoGradeListener grade = mProdutoGradeDialogListener != null ? mProdutoGradeDialogListener
                    : mOnNewProduto instanceof IProdutoGradeListener ? (IProdutoGradeListener) mOnNewProduto : null;
            if (grade != null && grade.showDialogProdutoGrade(pCodigo))
                return false;
            if (mOnNewProduto == null)
                throw new ExceptionRes(R.string.produto_nao_encontrado);
            switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                case REFERENCIA:
                case REFERENCIA_CODIGO_BARRA:
                    mOnNewProduto.ReferenciaNaoEncontrada(pCodigo, this);
                    break;
                default:
                    mOnNewProduto.CodBarrasNaoEncontrado(pCodigo, this);
            }
            return false;
        }
        Fk_produto.set(mProduto.getId());
        atualizarValor();
        if (mOnNewProduto != null)
            mOnNewProduto.NovoProduto(this);
        return true;
    }

    private void atualizarValor() {
        Integer lTabela = mProdutoLista != null ? mProdutoLista.ongetProdutoLista().getTabelaPrecoInteger()
                : Parametros.getInstace().getTabelaPrecoPadraoInteger();
        Valor.set(ProdutoDB.getInstance().getValor(getProdutoInteger(), lTabela));
    }

    public float getQuantidade() {
        return Quantidade.get() == null ? 0f : Quantidade.get();
    }

    public void setQuantidade(float pQuantidade) {
        Quantidade.set(pQuantidade);
    }
}
