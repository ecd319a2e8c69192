package genericFutura.bd.pedido;

import genericFutura.model.pedido.PedidoVendaConferencia;

/** Leitura e gravação de uma conferência de venda/entrega com seus itens. */
public class PedidoVendaConferenciaDB {

    protected static PedidoVendaConferenciaDB instance;

    protected PedidoVendaConferenciaDB() {}

    public static PedidoVendaConferenciaDB getInstance() {
        if (instance == null) {
            instance = new PedidoVendaConferenciaDB();
        }
        return instance;
    }

    public void getPedidoConferencia(Integer pId, PedidoVendaConferencia pObj) throws Exception {
        pObj.LimpaItens();
        if (pObj.LoadDB(pId))
            pObj.carregarItens();
    }

    /** Sem pValidar, uma conferência incompleta também é gravada. */
    public void Save(PedidoVendaConferencia pObj, boolean pValidar) throws Exception {
        pObj.setValidar(pValidar);
        try {
            pObj.SaveComItens();
        } finally {
            pObj.setValidar(true);
        }
    }
}
