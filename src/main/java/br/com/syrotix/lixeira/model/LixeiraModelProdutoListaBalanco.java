/*
 * Configures the stock-count variant of the product-list trash module. It passes alias plb, the
 * BALANCO type and its own card view ids to the shared constructor.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.ProdutoLista;

/** Balanços (contagens de estoque). */
public class LixeiraModelProdutoListaBalanco extends LixeiraModelProdutoListaEtiqueta {

    public LixeiraModelProdutoListaBalanco() {
        // The alias must differ from ple and plc, because it prefixes this module's join, fields
        // and filters.
        super("plb", ProdutoLista.ProdutoListaTipo.BALANCO, R.id.LixeiraItem_ProdutoListaBalanco_lyMain,
                R.id.LixeiraItem_ProdutoListaBalanco_tvStatusEnvio, R.id.LixeiraItem_ProdutoListaBalanco_tvID,
                R.id.LixeiraItem_ProdutoListaBalanco_tvDescricao, R.id.LixeiraItem_ProdutoListaBalanco_tvDtCadastro,
                R.id.LixeiraItem_ProdutoListaBalanco_tvEmpresa);
    }
}
