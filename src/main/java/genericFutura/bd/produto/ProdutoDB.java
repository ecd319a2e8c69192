package genericFutura.bd.produto;

import android.database.Cursor;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;

import java.util.ArrayList;

/**
 * Leitura de produtos do banco local: por id, código de barras (inclusive de caixa), referência
 * ou pelo tipo de código configurado nos parâmetros.
 */
public class ProdutoDB {

    protected static ProdutoDB instance;

    protected ProdutoDB() {}

    public static ProdutoDB getInstance() {
        if (instance == null) {
            instance = new ProdutoDB();
        }
        return instance;
    }

    public boolean LoadProduto(Integer pId, Produto pProduto) throws Exception {
        return pProduto.LoadDB(pId);
    }

    /**
     * Um código de caixa sem produto próprio leva ao produto do código da unidade. O produto fica
     * com o código lido como seu código de barras.
     */
    public boolean LoadProdutoCodigoBarra(String pCodigoBarra, Produto pProduto) throws Exception {
        ArrayList<Integer> lIds = getIds(
                "select coalesce(cb.fk_produto, cbp.fk_produto) from produto_codigo_barra cb"
                        + " left join produto_codigo_caixa cx on (cx.fk_cod_bar_caixa = cb._id)"
                        + " left join produto_codigo_barra cbp on (cbp._id = cx.fk_cod_bar_produto)"
                        + " where cb.codigo_barra = ? order by cb._id limit 1", pCodigoBarra);
        if (lIds.isEmpty() || !pProduto.LoadDB(lIds.get(0)))
            return false;
        pProduto.setCodigoBarra(pCodigoBarra);
        return true;
    }

    /** Uma referência de vários produtos (grade) não carrega nenhum: a grade escolhe o produto. */
    public boolean LoadProdutoReferencia(String pReferencia, Produto pProduto) throws Exception {
        ArrayList<Integer> lIds = getIds("select _id from produto where referencia = ? limit 2", pReferencia);
        return lIds.size() == 1 && pProduto.LoadDB(lIds.get(0));
    }

    /**
     * Procura o código conforme Parametros.getProdutoCodigoTipos(). Nos tipos combinados, o segundo
     * tipo só é tentado se o primeiro não achar. Um id que não é número gera
     * valor_maior_permitido_campos_id.
     */
    public boolean LoadProdutoByType(String pCodigo, Produto pProduto) throws Exception {
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                return LoadProdutoCodigoBarra(pCodigo, pProduto);
            case REFERENCIA:
                return LoadProdutoReferencia(pCodigo, pProduto);
            case ID:
                Integer lId;
                try {
                    lId = Integer.valueOf(pCodigo.trim());
                } catch (NumberFormatException e) {
                    throw new ExceptionRes(R.string.valor_maior_permitido_campos_id);
                }
                return LoadProduto(lId, pProduto);
            case CODIGO_BARRA_REFERENCIA:
                return LoadProdutoCodigoBarra(pCodigo, pProduto) || LoadProdutoReferencia(pCodigo, pProduto);
            case REFERENCIA_CODIGO_BARRA:
                return LoadProdutoReferencia(pCodigo, pProduto) || LoadProdutoCodigoBarra(pCodigo, pProduto);
        }
        return false;
    }

    /**
     * Como LoadProdutoByType, mas um código não achado vai para a grade (se houver listener).
     * Devolve false para código vazio ou quando a grade assumiu a escolha; sem grade, gera
     * produto_nao_encontrado.
     */
    public boolean CarregarProdutoByType(String pCodigo, Produto pProduto, IProdutoGradeListener pGradeListener) throws Exception {
        if (pCodigo == null || pCodigo.trim().isEmpty())
            return false;
        if (LoadProdutoByType(pCodigo, pProduto))
            return true;
        if (pGradeListener != null && pGradeListener.showDialogProdutoGrade(pCodigo))
            return false;
        throw new ExceptionRes(R.string.produto_nao_encontrado);
    }

    /** Preço do produto na tabela; 0 quando não há tabela ou preço. */
    public float getValor(Integer pProdutoId, Integer pTabelaPrecoId) {
        if (pProdutoId == null || pTabelaPrecoId == null)
            return 0f;
        try (Cursor lCursor = BaseDados.getInstance().select("select valor from tabela_preco_item where fk_produto = ? and fk_tabela_preco = ?",
                new String[]{String.valueOf(pProdutoId), String.valueOf(pTabelaPrecoId)})) {
            return lCursor.moveToFirst() ? lCursor.getFloat(0) : 0f;
        }
    }

    /** Primeira coluna inteira de cada linha da consulta. */
    public static ArrayList<Integer> getIds(String pSQL, String... pArgs) {
        ArrayList<Integer> lIds = new ArrayList<>();
        try (Cursor lCursor = BaseDados.getInstance().select(pSQL, pArgs)) {
            while (lCursor.moveToNext())
                if (!lCursor.isNull(0))
                    lIds.add(lCursor.getInt(0));
        }
        return lIds;
    }
}
