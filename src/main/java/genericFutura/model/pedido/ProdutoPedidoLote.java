/*
 * Immutable carrier for one lot of an order item: every field is final and set once by the
 * constructor, and the class offers only getters.
 */
package genericFutura.model.pedido;

import java.util.Date;

/** Lote de um item de pedido, como vem do servidor e volta para ele. */
public class ProdutoPedidoLote {

    private final int id;
    private final String nro_lote;
    private final Date data_fabricacao;
    private final Date data_validade;
    private final Double quantidade;
    private final int fk_produto;
    private final int fk_pedido_item;

    /**
     * Arguments follow the field order. quantidade is a Double that may be null, while the product
     * and order-item ids are primitives and cannot be.
     */
    public ProdutoPedidoLote(int pId, String pNroLote, Date pDataFabricacao, Date pDataValidade, Double pQuantidade, int pFkProduto, int pFkPedidoItem) {
        id = pId;
        nro_lote = pNroLote;
        data_fabricacao = pDataFabricacao;
        data_validade = pDataValidade;
        quantidade = pQuantidade;
        fk_produto = pFkProduto;
        fk_pedido_item = pFkPedidoItem;
    }

    public int getId() {
        return id;
    }

    public String getNro_lote() {
        return nro_lote;
    }

    public Date getData_fabricacao() {
        return data_fabricacao;
    }

    public Date getData_validade() {
        return data_validade;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public int getFk_produto() {
        return fk_produto;
    }

    public int getFk_pedido_item() {
        return fk_pedido_item;
    }
}
