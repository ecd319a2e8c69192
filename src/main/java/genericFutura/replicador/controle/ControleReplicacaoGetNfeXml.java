package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import br.com.syrotix.lib.tipo.TiposComum;

/**
 * Busca no servidor o XML de um documento fiscal do pedido (emitido ou cancelado; do SAT cancelado
 * vem o XML do cancelamento); getNotaXml() depois do sucesso.
 */
public class ControleReplicacaoGetNfeXml extends ControleReplicacao {
    private int mPedidoId;
    private TiposComum.NfeXmlTipo mNfeXmlTipo;
    private String mNotaXml;

    public void setPedidoId(int pedidoId) {
        mPedidoId = pedidoId;
    }

    public void setNfeXmlTipo(TiposComum.NfeXmlTipo nfeXmlTipo) {
        mNfeXmlTipo = nfeXmlTipo;
    }

    public String getNotaXml() {
        return mNotaXml;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mNotaXml = String.valueOf(servidor.executar("GetNfeXml", mPedidoId, mNfeXmlTipo.ordinal()).get(0).getInternalObject());
    }
}
