/*
 * Sends a print request for an order held on the server to a printer on the server. The setters
 * store the order number, printer name, number of copies and print type, and executar passes them
 * to the server proxy's generic executar call under the name "Impressao".
 */
package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.replicador.controle.ControleReplicacao;

/**
 * Imprime o pedido (do servidor) na impressora do servidor setImpressora, com setNroVias vias.
 */
public class ControleReplicacaoImpressao extends ControleReplicacao {
    private int mPedido;
    private String mImpressora;
    private Integer mNroVias;
    private ReplicadorConfig.ReplicadorTipoImpressao mImpressaoTipo;

    public void setPedido(int pedido) {
        mPedido = pedido;
    }

    public void setImpressora(String impressora) {
        mImpressora = impressora;
    }

    public void setNroVias(Integer nroVias) {
        mNroVias = nroVias;
    }

    public void setImpressaoTipo(ReplicadorConfig.ReplicadorTipoImpressao impressaoTipo) {
        mImpressaoTipo = impressaoTipo;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        // The print type is sent as its enum ordinal, so the server's numbering must follow the
        // declaration order of ReplicadorTipoImpressao. An unset type goes as null.
        servidor.executar("Impressao", mPedido, mImpressora, mNroVias, mImpressaoTipo == null ? null : mImpressaoTipo.ordinal());
    }
}
