package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** Cadastro de uma lista do tipo Balanço (contagem de estoque). */
public class ProdutoListaBalancoCadastroView extends ListaEtiquetaCadastroView {

    @Override
    public ProdutoLista.ProdutoListaTipo getTipo() {
        return ProdutoLista.ProdutoListaTipo.BALANCO;
    }
}
