package genericFutura.bd.pedido;

import genericFutura.model.pedido.PedidoSeparacao;

/** Leitura e gravação de uma separação com seus itens. */
public class PedidoSeparacaoDB {

    protected static PedidoSeparacaoDB instance;

    protected PedidoSeparacaoDB() {}

    public static PedidoSeparacaoDB getInstance() {
        if (instance == null) {
            instance = new PedidoSeparacaoDB();
        }
        return instance;
    }

    public void getPedidoSeparacao(Integer pId, PedidoSeparacao pObj) throws Exception {
        pObj.LimpaItens();
        if (pObj.LoadDB(pId))
            pObj.carregarItens();
    }

    /** Sem pValidar, uma separação incompleta também é gravada. */
    public void Save(PedidoSeparacao pObj, boolean pValidar) throws Exception {
        pObj.setValidar(pValidar);
        try {
            pObj.SaveComItens();
        } finally {
            pObj.setValidar(true);
        }
    }
}
