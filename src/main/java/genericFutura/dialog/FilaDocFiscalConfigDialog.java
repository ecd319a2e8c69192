/*
 * Fetches the fiscal document queues of an order from the server and turns them into one config id
 * for the Listener. Consulta runs on the server through ControleReplicacao and keeps the result in
 * mFilas. On success escolher reads it and skips the dialog when there is only one choice. On
 * failure onErro gets the server's message.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Escolha da fila de documento fiscal (configuração de emissão do servidor) para o pedido: as filas
 * da empresa do pedido, e, se ele tem documento emitido, só as do modelo dele. Com uma só fila ela é
 * usada direto; sem nenhuma, onErro.
 */
public class FilaDocFiscalConfigDialog {

    public interface Listener {
        void onGetConfig(int pConfigId);

        void onErro(Exception pException);
    }

    /** As filas do pedido no servidor (ID, DESCRICAO). */
    private static class Consulta extends ControleReplicacao {
        private final int mPedidoId;
        /**
         * Filled by executar and read only from OnSucesso.
         */
        private TJSONArray mFilas;

        Consulta(int pedidoId) {
            mPedidoId = pedidoId;
        }

        @Override
        protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
            // The server returns a list whose first element is the queue array. Each entry has ID
            // and DESCRICAO, both read as strings.
            mFilas = (TJSONArray) servidor.executar("GetFilaDocFiscalConfig", mPedidoId).get(0);
        }
    }

    public static void show(final Activity pActivity, int pPedidoId, final Listener pListener) throws Exception {
        final Consulta consulta = new Consulta(pPedidoId);
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                escolher(pActivity, consulta.mFilas, pListener);
            }

            @Override
            public void OnErro(String mensagem) {
                pListener.onErro(new Exception(mensagem));
            }
        });
        consulta.execute(pActivity);
    }

    private static void escolher(Activity pActivity, final TJSONArray pFilas, final Listener pListener) {
        if (pFilas.size() == 0) {
            pListener.onErro(new ExceptionRes(R.string.fila_doc_fiscal_nenhuma));
            return;
        }
        // A single queue is returned at once: one entry with ID "7" calls onGetConfig(7) without
        // showing a dialog.
        if (pFilas.size() == 1) {
            pListener.onGetConfig(getId(pFilas, 0));
            return;
        }

        String[] descricoes = new String[pFilas.size()];
        // The rows follow the array order, so which maps straight to the entry's position in
        // getId.
        for (int i = 0; i < pFilas.size(); i++)
            descricoes[i] = pFilas.getAsJsonObject(i).getString("DESCRICAO");
        new AlertDialog.Builder(pActivity)
                .setTitle(R.string.fila_doc_fiscal_titulo)
                .setItems(descricoes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pListener.onGetConfig(getId(pFilas, which));
                    }
                })
                .show();
    }

    private static int getId(TJSONArray pFilas, int pPosicao) {
        // ID comes as text and is parsed here. A non-numeric value throws NumberFormatException.
        return Integer.parseInt(pFilas.getAsJsonObject(pPosicao).getString("ID"));
    }
}
