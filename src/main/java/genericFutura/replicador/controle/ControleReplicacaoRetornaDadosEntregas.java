package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Busca no servidor (RetornaDadosEntregas) os dados de entrega por transportadora dos pedidos:
 * um objeto por pedido {ID, FK_TRANSPORTADORA, DATA_PREVISAO, NRO_ENVIO, EDITAVEL}.
 */
public class ControleReplicacaoRetornaDadosEntregas extends ControleReplicacao {
    private TJSONArray mPedidos;
    private TJSONArray mRegistros;

    public ControleReplicacaoRetornaDadosEntregas() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mRegistros = (TJSONArray) servidor.executar("RetornaDadosEntregas", mPedidos).get(0);
    }

    /** Ids dos pedidos (texto). */
    public void setPedidoID(TJSONArray pedidos) {
        mPedidos = pedidos;
    }

    public TJSONArray getRegistros() {
        return mRegistros;
    }
}
