package genericFutura.geral;

/**
 * Pedido em digitação no catálogo (o carrinho): guardado como em PedidoWTF, numa chave própria.
 */
public class CatalogoWTF {

    private static final String CHAVE_PEDIDO = "catalogo_pedido_id";

    public static boolean existePedidoEmDigitacao() {
        return PedidoWTF.existe(CHAVE_PEDIDO);
    }

    /** null quando o catálogo não tem pedido guardado. */
    public static Integer getPedidoEmDigitacao() {
        return PedidoWTF.get(CHAVE_PEDIDO);
    }

    /** null esquece o pedido guardado. */
    public static void setPedidoEmDigitacao(Integer pPedidoId) {
        PedidoWTF.set(CHAVE_PEDIDO, pPedidoId);
    }
}
