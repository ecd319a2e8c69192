package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** Cadastro de uma lista do tipo Lista de impressão (etiquetas). */
public class ProdutoListaEtiquetaCadastroView extends ListaEtiquetaCadastroView {

    @Override
    public ProdutoLista.ProdutoListaTipo getTipo() {
        return ProdutoLista.ProdutoListaTipo.ETIQUETA;
    }
}
