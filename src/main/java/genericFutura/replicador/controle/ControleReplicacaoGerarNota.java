package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.lib.tipo.TiposComum;

/**
 * Gera no servidor o documento fiscal (NFC-e ou SAT) do pedido, numerado na fila de documento
 * fiscal (setFilaDocFiscalConfigId; null = a fila padrão da empresa para o modelo). Sem somenteGerar
 * o servidor também o imprime na impressora da fila; com reimprimir devolve o documento já gerado.
 * Depois do sucesso: getMensagem() e getXml() (o XML do documento), e o pedido atualizado no aparelho.
 */
public class ControleReplicacaoGerarNota extends ControleReplicacaoAcaoPedido {
    private TiposComum.NotaFiscalModelo mModelo;
    private boolean mSomenteGerar;
    private boolean mReimprimir;
    private Integer mFilaDocFiscalConfigId;
    private String mMensagem;
    private String mXml;

    //region Propriedades
    public void setModelo(TiposComum.NotaFiscalModelo modelo) {
        mModelo = modelo;
    }

    public void setSomenteGerar(boolean somenteGerar) {
        mSomenteGerar = somenteGerar;
    }

    public void setReimprimir(boolean reimprimir) {
        mReimprimir = reimprimir;
    }

    public void setFilaDocFiscalConfigId(Integer filaDocFiscalConfigId) {
        mFilaDocFiscalConfigId = filaDocFiscalConfigId;
    }

    public String getMensagem() {
        return mMensagem;
    }

    public String getXml() {
        return mXml;
    }
    //endregion

    @Override
    protected void executarAcao(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        TJSONArray resultado = servidor.executar("GerarNota", getPedidoID(), mModelo.ordinal(), mSomenteGerar, mReimprimir, mFilaDocFiscalConfigId);
        TJSONObject nota = (TJSONObject) resultado.get(0);
        mMensagem = nota.getString("MENSAGEM");
        mXml = nota.getString("XML");
    }
}
