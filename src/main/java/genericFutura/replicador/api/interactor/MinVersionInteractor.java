/*
 * Asks the server for the lowest accepted app version, compares it with the installed versionName
 * and, if the installed one is older, posts a warning text to a LiveData. A single lazily created
 * instance is reached through Companion. The server call runs inside an anonymous
 * ControleReplicacao command, and its result is handed to the success callback.
 */
package genericFutura.replicador.api.interactor;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.embarcadero.javaandroid.DSProxy;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Confere no servidor a versão mínima aceita do aplicativo (VersaoMinima do sistema); se a
 * instalada for mais antiga, publica o aviso em getSimpleErrorMessage().
 * Acesso no estilo Kotlin: MinVersionInteractor.Companion.getInstance().
 */
public class MinVersionInteractor {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private MinVersionInteractor mInstance;

        private Companion() {
        }

        /**
         * synchronized, so two threads calling at once still get the same instance.
         */
        public synchronized MinVersionInteractor getInstance() {
            if (mInstance == null)
                mInstance = new MinVersionInteractor();
            return mInstance;
        }
    }

    private final MutableLiveData<String> mSimpleErrorMessage = new MutableLiveData<>();

    public LiveData<String> getSimpleErrorMessage() {
        return mSimpleErrorMessage;
    }

    public void validateMinVersion() {
        // A one-element array lets the anonymous executar store the server answer for OnSucesso,
        // since captured locals must be effectively final.
        final String[] versaoMinima = new String[1];
        final ControleReplicacao consulta = new ControleReplicacao() {
            @Override
            protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
                versaoMinima[0] = servidor.VersaoMinima(MobileApp.getInstance().getSistemaID());
            }
        };
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Runs when the command finishes, on the main thread, so LiveData.setValue may be
                // used. No message is posted if either version is null or if the installed version
                // is equal or newer.
                String versao = getVersaoInstalada();
                if (versaoMinima[0] != null && versao != null && comparar(versao, versaoMinima[0]) < 0)
                    mSimpleErrorMessage.setValue("A versão " + versao + " do aplicativo não é mais aceita pelo servidor. "
                            + "Atualize para a versão " + versaoMinima[0] + " ou superior.");
            }

            @Override
            public void OnErro(String mensagem) {
                Log.e("MinVersionInteractor", mensagem);
            }
        });
        consulta.execute(null);
    }

    private static String getVersaoInstalada() {
        try {
            Context context = ApplicationContext.get();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A null version skips the check instead of failing.
            return null;
        }
    }

    /** Compara versões "2025.07.07[.n]" parte a parte, numericamente. */
    static int comparar(String a, String b) {
        // Missing parts count as 0. For example, "2025.07.07" against "2025.07.07.1" matches on
        // 2025, 7 and 7, then compares 0 with 1 and returns -1.
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? numero(pa[i]) : 0, nb = i < pb.length ? numero(pb[i]) : 0;
            if (na != nb)
                return na < nb ? -1 : 1;
        }
        return 0;
    }

    private static long numero(String parte) {
        // Non-digits are dropped, so "07-beta" gives 7, and a part with no digits gives 0.
        String digitos = parte.replaceAll("\\D", "");
        return digitos.isEmpty() ? 0 : Long.parseLong(digitos);
    }
}
