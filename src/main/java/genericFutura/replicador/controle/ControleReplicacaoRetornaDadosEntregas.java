package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Busca no servidor (RetornaDadosEntregas) os dados de entrega por transportadora dos pedidos:
 * um objeto por pedido {ID, FK_TRANSPORTADORA, DATA_PREVISAO, NRO_ENVIO, EDITAVEL}.
 */
public class ControleReplicacaoRetornaDadosEntregas extends ControleReplicacao {
    private TJSONArray mPedidoID;
    private TJSONArray mRegistros;

    public ControleReplicacaoRetornaDadosEntregas() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mRegistros = (TJSONArray) servidor.executar("RetornaDadosEntregas", mPedidoID).get(0);
    }

    /** Ids dos pedidos (texto). */
    public void setPedidoID(TJSONArray pedidoID) {
        mPedidoID = pedidoID;
    }

    public TJSONArray getRegistros() {
        return mRegistros;
    }
}
