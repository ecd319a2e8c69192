package br.com.syrotix.produtograde;

import java.util.ArrayList;

/**
 * Resultado da grade de produtos: os itens escolhidos (com quantidade) ou o cancelamento.
 */
public interface IProdutoGradeResult {
    void addVenda(ArrayList<ProdutoGradeItemParcelable> pItens);

    void onCancel();
}
