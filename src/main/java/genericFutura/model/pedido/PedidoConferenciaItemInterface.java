package genericFutura.model.pedido;

/**
 * Item que pode ser contado numa conferência: o item do pedido e o item levado ao leitor de código
 * de barras.
 */
public interface PedidoConferenciaItemInterface {

    int getProdutoInteger();

    void setSequencia(int pValue);

    String getProdutoCodigoBarra();

    String getProdutoDescricao();

    float getContagem();

    void setContagem(float pContagem);
}
