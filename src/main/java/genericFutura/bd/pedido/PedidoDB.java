package genericFutura.bd.pedido;

import genericFutura.model.pedido.Pedido;

/** Leitura e gravação de um pedido com seus itens. */
public class PedidoDB {

    protected static PedidoDB instance;

    protected PedidoDB() {}

    public static PedidoDB getInstance() {
        if (instance == null) {
            instance = new PedidoDB();
        }
        return instance;
    }

    /** Os itens são limpos antes e só lidos, em ordem de _id, quando o pedido existe. */
    public void getPedido(Integer pId, Pedido pObj) throws Exception {
        pObj.LimpaItens();
        if (pObj.LoadDB(pId))
            pObj.carregarItens();
    }

    /** Pedido, itens e exclusões numa só transação. */
    public void Save(Pedido pObj) throws Exception {
        pObj.SaveComItens();
    }
}
