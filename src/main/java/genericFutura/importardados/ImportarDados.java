/*
 * Tracks the import with two flags in the application's shared preferences. The in-progress flag
 * is set before the tables are requested, and it is cleared in the same edit that sets the done
 * flag after success. If the app stops in between, the in-progress flag survives and
 * verificarEstadoImportacao marks the base as not imported on the next start. Server settings go
 * into the Parametros singleton before receiving, but they are saved to the database only after
 * all tables arrive.
 */
package genericFutura.importardados;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import futura.android.application.br.MobileApp;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.api.interactor.ImportDataInteractor;
import genericFutura.replicador.controle.ControleReplicacaoReceberTabelas;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Importação inicial de dados, depois da ativação: grava o servidor da configuração nos parâmetros,
 * recebe as tabelas do servidor e, terminado, grava os parâmetros (o aparelho passa a estar ativado),
 * marca a importação como feita e avisa o aplicativo (ImportarDadosAppInterface).
 */
public class ImportarDados {

    /**
     * Optional. The callback runs only when the MobileApp instance implements this interface,
     * which is checked with instanceof.
     */
    public interface ImportarDadosAppInterface {
        void onImportarDadosCompleted(ImportarDadosConfig importarDadosConfig);
    }

    /**
     * Set only while a run is active. A value of true seen at startup means the last run never
     * finished.
     */
    private static final String PREF_EM_ANDAMENTO = "importar_dados_em_andamento";

    private static SharedPreferences getPreferencias(Context context) {
        return context.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    private static String getPrefConcluida() {
        // The done-flag key comes from the interactor, so this class and the interactor read and
        // write the same entry.
        return ImportDataInteractor.Companion.getInstance().getIMPORTDATA_SHAREDPREF_DONE();
    }

    /** Na abertura do aplicativo: uma importação interrompida (aplicativo fechado no meio) deixa a base como não importada. */
    public static void verificarEstadoImportacao(Context context) {
        SharedPreferences prefs = getPreferencias(context);
        if (prefs.getBoolean(PREF_EM_ANDAMENTO, false))
            prefs.edit().putBoolean(getPrefConcluida(), false).remove(PREF_EM_ANDAMENTO).apply();
    }

    public static void execute(final Activity activity, final ImportarDadosConfig config, final ReplicadorSincronoRunnable.ReplicacaoFinalizada listener) {
        final Parametros parametros = Parametros.getInstace();
        parametros.setServidor_ip(config.getServidorIp());
        parametros.setServidor_porta(config.getServidorPorta());
        parametros.setServidor_usuario(config.getUsuario());
        parametros.setServidor_senha(config.getSenha());
        parametros.setServidor_Id_Cliente(config.getClienteId());

        final SharedPreferences prefs = getPreferencias(activity);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // later reads in this process already see the flag.
        prefs.edit().putBoolean(PREF_EM_ANDAMENTO, true).apply();

        ControleReplicacaoReceberTabelas receber = new ControleReplicacaoReceberTabelas();
        receber.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    ParametrosDB.getInstance().save(activity, parametros);
                } catch (Exception e) {
                    // When saving the parameters fails, the done flag stays unset and the
                    // in-progress flag stays set, so the next start also treats the base as not
                    // imported.
                    listener.OnErro(e.getMessage());
                    return;
                }
                // Sets the done flag and drops the in-progress flag in one edit, only after the
                // parameters are saved.
                prefs.edit().putBoolean(getPrefConcluida(), true).remove(PREF_EM_ANDAMENTO).apply();
                if (MobileApp.getInstance() instanceof ImportarDadosAppInterface)
                    ((ImportarDadosAppInterface) MobileApp.getInstance()).onImportarDadosCompleted(config);
                listener.OnSucesso();
            }

            @Override
            public void OnErro(String mensagem) {
                // After a receive error both flags are left as they are. The new server values
                // stay in the Parametros singleton but are not saved to the database.
                listener.OnErro(mensagem);
            }
        });
        receber.execute(activity);
    }
}
