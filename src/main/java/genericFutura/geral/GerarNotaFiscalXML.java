package genericFutura.geral;

import android.app.Activity;

import genericFutura.replicador.controle.ControleReplicacaoGerarNotaXML;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Como GerarNotaFiscal, para o documento impresso no aparelho: onSucesso recebe o XML do documento.
 */
public class GerarNotaFiscalXML {

    public interface Listener {
        void onSucesso(int pPedidoID, String pXML);

        void onErro(Exception pErro);

        void afterAtualizarPedido();
    }

    /** @param pFilaDocFiscalConfigId como em GerarNotaFiscal.execute */
    public static void execute(Activity pActivity, final ControleReplicacaoGerarNotaXML pGerarNota, Integer pFilaDocFiscalConfigId,
                               final Listener pListener) throws Exception {
        pGerarNota.setFilaDocFiscalConfigId(pFilaDocFiscalConfigId);
        pGerarNota.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                pListener.afterAtualizarPedido();
                pListener.onSucesso(pGerarNota.getPedidoID(), pGerarNota.getXml());
            }

            @Override
            public void OnErro(String mensagem) {
                pListener.afterAtualizarPedido();
                pListener.onErro(new Exception(mensagem));
            }
        });
        pGerarNota.execute(pActivity);
    }
}
