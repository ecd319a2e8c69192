package br.com.syrotix.interfaces;

import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;

import futura.android.dialog.SubMenuDialog;

/**
 * O que as abas do cadastro de lista de produtos (geral e itens) leem da tela que as hospeda.
 */
public interface ListaEtiquetaCadastroListener {
    boolean getEnabled();

    ProdutoLista.ProdutoListaTipo getTipo();

    /** Item em digitação (o último código informado). */
    ProdutoListaItem getProdutoListaItem();

    ProdutoLista getProdutoLista();

    SubMenuDialog.SubMenuTipo getOperacao();

    /** Começa um novo item de digitação e o devolve. */
    ProdutoListaItem onNovoItemDigitacao();
}
