/*
 * execute either calls atualizar at once or asks for confirmation first, and declining calls
 * onCancel. atualizar runs ControleReplicacaoReceberTabelas. On success it reloads the server
 * parameters for the device's mobile configuration id. Each of these outcomes calls one listener
 * method: onSucesso, onCancel or onErro.
 */
package genericFutura.geral;

import android.app.Activity;
import android.content.DialogInterface;

import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoReceberTabelas;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Atualiza a configuração que vem do servidor: recebe as tabelas do servidor (configurações mobile
 * incluídas) e recarrega a configuração que o aparelho usa. Com pPerguntar, confirma antes; quem
 * chama grava o aparelho depois (onSucesso/onCancel).
 */
public class ControleConfiguracaoServidor {

    public interface Listener {
        void onSucesso();

        void onCancel();

        void onErro(Exception e);
    }

    public static void execute(final Activity activity, final Parametros.ParametrosDispositivo dispositivo, boolean pPerguntar, final Listener listener) {
        if (!pPerguntar) {
            atualizar(activity, dispositivo, listener);
            return;
        }
        // The first listener is the confirm button and proceeds with the update; the second only
        // reports onCancel.
        FuncoesUteis.Confirmacao("Configuração do servidor", "Atualizar a configuração do aparelho com a do servidor?", activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        atualizar(activity, dispositivo, listener);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                });
    }

    private static void atualizar(Activity activity, final Parametros.ParametrosDispositivo dispositivo, final Listener listener) {
        ControleReplicacaoReceberTabelas receber = new ControleReplicacaoReceberTabelas();
        receber.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // The reload runs only after the tables have arrived, because it reads the
                    // configuration just received. If it throws, onErro is called and onSucesso is
                    // skipped.
                    Parametros.getInstace().getInstanceServidor().LoadDB(dispositivo.getConfiguracaoMobileInteger());
                } catch (Exception e) {
                    listener.onErro(e);
                    return;
                }
                listener.onSucesso();
            }

            @Override
            public void OnErro(String mensagem) {
                // The server's error text is wrapped in an Exception for the listener.
                listener.onErro(new Exception(mensagem));
            }
        });
        receber.execute(activity);
    }
}
