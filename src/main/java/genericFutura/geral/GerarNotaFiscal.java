package genericFutura.geral;

import android.app.Activity;

import genericFutura.replicador.controle.ControleReplicacaoGerarNota;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Gera (ou reimprime) no servidor o documento fiscal do pedido: as pendências do pedido vão antes
 * ao servidor, e o pedido volta atualizado ao aparelho (afterAtualizarPedido, também no erro, porque
 * o id do pedido pode ter mudado). onSucesso recebe o id definitivo e a mensagem do servidor.
 */
public class GerarNotaFiscal {

    public interface Listener {
        void onSucesso(int pPedidoID, String pMensagem);

        void onErro(Exception pErro);

        void afterAtualizarPedido();
    }

    /**
     * @param pFilaDocFiscalConfigId a fila de documento fiscal do servidor; null = a padrão da empresa
     *                               do pedido para o modelo
     */
    public static void execute(Activity pActivity, ControleReplicacaoGerarNota pGerarNota, Integer pFilaDocFiscalConfigId,
                               Listener pListener) throws Exception {
        execute(pActivity, pGerarNota, pFilaDocFiscalConfigId, pListener, false);
    }

    /** @param pXml onSucesso recebe o XML do documento em vez da mensagem (GerarNotaFiscalXML) */
    static void execute(Activity pActivity, final ControleReplicacaoGerarNota pGerarNota, Integer pFilaDocFiscalConfigId,
                        final Listener pListener, final boolean pXml) throws Exception {
        pGerarNota.setFilaDocFiscalConfigId(pFilaDocFiscalConfigId);
        pGerarNota.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                pListener.afterAtualizarPedido();
                pListener.onSucesso(pGerarNota.getPedidoID(), pXml ? pGerarNota.getXml() : pGerarNota.getMensagem());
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
