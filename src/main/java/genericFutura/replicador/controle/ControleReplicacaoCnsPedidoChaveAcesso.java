package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Busca no servidor (CnsPedidoChaveAcesso) o pedido da NF-e com a chave de acesso lida (44 dígitos).
 * Depois do sucesso getPedidoID() é o id do pedido.
 */
public class ControleReplicacaoCnsPedidoChaveAcesso extends ControleReplicacao {
    private String mChaveAcesso;
    private Integer mPedidoID;

    public ControleReplicacaoCnsPedidoChaveAcesso() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mPedidoID = null;
        mPedidoID = Integer.valueOf(String.valueOf(servidor.executar("CnsPedidoChaveAcesso", mChaveAcesso).get(0).getInternalObject()));
    }

    public void setChaveAcesso(String pChaveAcesso) {
        mChaveAcesso = pChaveAcesso;
    }

    public Integer getPedidoID() {
        return mPedidoID;
    }
}
