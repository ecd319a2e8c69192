package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** Consulta das listas do tipo Balanço (contagem de estoque). */
public class ProdutoListaBalancoConsultaView extends ListaEtiquetaConsultaView {

    @Override
    public ProdutoLista.ProdutoListaTipo onGetTipo() {
        return ProdutoLista.ProdutoListaTipo.BALANCO;
    }
}
