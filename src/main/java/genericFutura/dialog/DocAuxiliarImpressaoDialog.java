/*
 * Loads the server's printers with ControleReplicacaoGetImpressoras and lists them in an
 * AlertDialog. The chosen printer's NOME goes to onGetDocAuxiliarImpressora. An empty list or a
 * failed load goes to onErro instead.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;

import genericFutura.replicador.controle.ControleReplicacaoGetImpressoras;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Escolha, entre as impressoras do servidor, da que imprime o documento auxiliar de venda.
 */
public class DocAuxiliarImpressaoDialog {

    public interface Listener {
        void onGetDocAuxiliarImpressora(String pImpressora);

        void onErro(Exception pErro);
    }

    public static void show(final Activity pActivity, final Listener pListener) {
        final ControleReplicacaoGetImpressoras getImpressoras = new ControleReplicacaoGetImpressoras();
        getImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                final ArrayList<HashMap<String, String>> impressoras = getImpressoras.getImpressoras();
                // With no printers there is nothing to choose, so the error resource is reported
                // instead of showing an empty dialog.
                if (impressoras.isEmpty()) {
                    pListener.onErro(new ExceptionRes(R.string.impressoras_servidor_nenhuma));
                    return;
                }
                String[] nomes = new String[impressoras.size()];
                for (int i = 0; i < nomes.length; i++)
                    nomes[i] = impressoras.get(i).get("NOME") + " - " + impressoras.get(i).get("DESCRICAO");
                new AlertDialog.Builder(pActivity)
                        .setTitle(R.string.doc_auxiliar_impressora_titulo)
                        .setItems(nomes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only NOME is passed on. Closing the dialog without a choice
                                // calls neither listener method.
                                pListener.onGetDocAuxiliarImpressora(impressoras.get(which).get("NOME"));
                            }
                        })
                        .show();
            }

            @Override
            public void OnErro(String mensagem) {
                // The server's message is wrapped in a plain Exception.
                pListener.onErro(new Exception(mensagem));
            }
        });
        getImpressoras.execute(pActivity);
    }
}
