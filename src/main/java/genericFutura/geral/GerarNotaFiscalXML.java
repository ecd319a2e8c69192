package genericFutura.geral;

import android.app.Activity;

import genericFutura.replicador.controle.ControleReplicacaoGerarNotaXML;

/**
 * Como GerarNotaFiscal, para o documento impresso no aparelho: onSucesso recebe o XML do documento.
 */
public class GerarNotaFiscalXML {

    /** onSucesso(pPedidoID, pXML). */
    public interface Listener extends GerarNotaFiscal.Listener {
    }

    /** @param pFilaDocFiscalConfigId como em GerarNotaFiscal.execute */
    public static void execute(Activity pActivity, ControleReplicacaoGerarNotaXML pGerarNota, Integer pFilaDocFiscalConfigId,
                               Listener pListener) throws Exception {
        GerarNotaFiscal.execute(pActivity, pGerarNota, pFilaDocFiscalConfigId, pListener, true);
    }
}
