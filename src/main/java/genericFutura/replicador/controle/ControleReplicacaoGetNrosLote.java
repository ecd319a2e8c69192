package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Lê no servidor (GetNrosLote) os lotes de um item do pedido: getJSONArray() traz um objeto por
 * lote (ID, NRO_LOTE, FK_PRODUTO, FK_PEDIDO_ITEM, QUANTIDADE e as datas, em texto dd/MM/yyyy).
 */
public class ControleReplicacaoGetNrosLote extends ControleReplicacao {
    private int mFkProduto;
    private int mFkPedidoItem;
    private TJSONArray mJSONArray;

    public ControleReplicacaoGetNrosLote() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mJSONArray = (TJSONArray) servidor.executar("GetNrosLote", mFkProduto, mFkPedidoItem).get(0);
    }

    public void setFkProduto(int pFkProduto) {
        mFkProduto = pFkProduto;
    }

    public void setFkPedidoItem(int pFkPedidoItem) {
        mFkPedidoItem = pFkPedidoItem;
    }

    public TJSONArray getJSONArray() {
        return mJSONArray;
    }
}
