package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** Cadastro de uma lista do tipo Compra inteligente. */
public class ProdutoListaCompraInteligenteCadastroView extends ListaEtiquetaCadastroView {

    @Override
    public ProdutoLista.ProdutoListaTipo getTipo() {
        return ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE;
    }
}
