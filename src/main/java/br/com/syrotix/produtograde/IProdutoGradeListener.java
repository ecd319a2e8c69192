package br.com.syrotix.produtograde;

/**
 * Chamado quando um código digitado ou lido não carrega um produto único: quem implementa abre a
 * grade de produtos para a pesquisa e devolve false quando não há nada a mostrar.
 */
public interface IProdutoGradeListener {
    boolean showDialogProdutoGrade(String pPesquisa);
}
