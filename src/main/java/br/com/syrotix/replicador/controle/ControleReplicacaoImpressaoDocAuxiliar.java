package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import genericFutura.replicador.controle.ControleReplicacao;

/**
 * Imprime o documento auxiliar de venda do pedido (do servidor) na impressora do servidor setImpressora.
 */
public class ControleReplicacaoImpressaoDocAuxiliar extends ControleReplicacao {
    private int mPedido;
    private String mImpressora;

    public void setPedido(int pedido) {
        mPedido = pedido;
    }

    public void setImpressora(String impressora) {
        mImpressora = impressora;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        servidor.executar("ImpressaoDocAuxiliar", mPedido, mImpressora);
    }
}
