/*
 * Configures the smart-purchase variant of the product-list trash module. It passes alias plc, the
 * LISTACOMPRAMOBILE type and its own card view ids to the shared constructor.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.ProdutoLista;

/** Listas de compra inteligente. */
public class LixeiraModelProdutoListaCompraInteligente extends LixeiraModelProdutoListaEtiqueta {

    public LixeiraModelProdutoListaCompraInteligente() {
        // The plc alias keeps this module's join alias plc_emp apart from those of the other
        // produto_lista modules.
        super("plc", ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE, R.id.LixeiraItem_ProdutoListaCompraInteligente_lyMain,
                R.id.LixeiraItem_ProdutoListaCompraInteligente_tvStatusEnvio, R.id.LixeiraItem_ProdutoListaCompraInteligente_tvID,
                R.id.LixeiraItem_ProdutoListaCompraInteligente_tvDescricao, R.id.LixeiraItem_ProdutoListaCompraInteligente_tvDtCadastro,
                R.id.LixeiraItem_ProdutoListaCompraInteligente_tvEmpresa);
    }
}
