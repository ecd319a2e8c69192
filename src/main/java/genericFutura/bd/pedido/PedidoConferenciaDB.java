package genericFutura.bd.pedido;

import genericFutura.model.pedido.PedidoConferencia;

/** Leitura e gravação da conferência de um pedido (situação do pedido e contagem dos itens). */
public class PedidoConferenciaDB {

    public static void getPedido(int pId, PedidoConferencia pObj) throws Exception {
        pObj.LimpaItens();
        if (pObj.LoadDB(pId))
            pObj.carregarItens();
    }

    public static void salvar(PedidoConferencia pObj) throws Exception {
        pObj.SaveComItens();
    }
}
