package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Confere no servidor (VerificarPedidoEntrega) se o pedido lido é da empresa e do tipo de entrega
 * e se está pendente (de envio, com enviando, ou de entrega/retirada). Um pedido que não serve
 * chega como OnErro com o motivo; no sucesso, getPedidoID() é o pedido conferido.
 */
public class ControleReplicacaoVerificarPedidoEntrega extends ControleReplicacao {
    private Integer mPedidoID;
    private int mTipoControleEntrega;
    private Integer mEmpresaID;
    private boolean mEnviando;

    public ControleReplicacaoVerificarPedidoEntrega() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mPedidoID = Integer.valueOf(String.valueOf(servidor.executar("VerificarPedidoEntrega", mPedidoID, mTipoControleEntrega,
                mEmpresaID, mEnviando).get(0).getInternalObject()));
    }

    public Integer getPedidoID() {
        return mPedidoID;
    }

    public void setPedidoID(Integer pPedidoID) {
        mPedidoID = pPedidoID;
    }

    /** Ordinal de TiposPedido.TipoEntregaTipo. */
    public void setTipoControleEntrega(int pTipoControleEntrega) {
        mTipoControleEntrega = pTipoControleEntrega;
    }

    public void setEmpresaID(Integer pEmpresaID) {
        mEmpresaID = pEmpresaID;
    }

    public void setEnviando(boolean pEnviando) {
        mEnviando = pEnviando;
    }
}
