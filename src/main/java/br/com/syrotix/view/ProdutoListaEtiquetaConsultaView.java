package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** Consulta das listas do tipo Lista de impressão (etiquetas). */
public class ProdutoListaEtiquetaConsultaView extends ListaEtiquetaConsultaView {

    @Override
    public ProdutoLista.ProdutoListaTipo onGetTipo() {
        return ProdutoLista.ProdutoListaTipo.ETIQUETA;
    }
}
