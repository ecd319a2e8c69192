package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** Consulta das listas do tipo Compra inteligente. */
public class ProdutoListaCompraInteligenteConsultaView extends ListaEtiquetaConsultaView {

    @Override
    public ProdutoLista.ProdutoListaTipo onGetTipo() {
        return ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE;
    }
}
