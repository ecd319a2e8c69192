package genericFutura.controle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.syrotix.R;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;

/**
 * Tela pendente: quem abre o aplicativo de fora (ex.: toque numa notificação) abre a tela
 * principal com a tela de destino e os extras dela; a tela principal, depois do login, abre a
 * de destino se o usuário tiver acesso ao módulo dela.
 */
public class GenericModelPendingActivityController {
    public interface Listener {
        ModuloAcesso onGetModuloAcesso(Class pActivityClass);
    }

    private static final String EXTRA_ACTIVITY = "pending_activity_class";
    private static final String EXTRA_EXTRAS = "pending_activity_extras";

    public static Intent createIntentWithPendingActivityData(Context context, Class<? extends Activity> mainActivityClass, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, mainActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ACTIVITY, activityClass.getName());
        if (extras != null)
            intent.putExtra(EXTRA_EXTRAS, extras);
        return intent;
    }

    /** Abre a tela pendente do Intent (uma vez: os extras são consumidos). */
    public static void startPendingActivity(Activity activity, Intent intent, Listener listener) throws Exception {
        if (!intent.hasExtra(EXTRA_ACTIVITY))
            return;

        Class<?> activityClass = Class.forName(intent.getStringExtra(EXTRA_ACTIVITY));
        Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
        intent.removeExtra(EXTRA_ACTIVITY);
        intent.removeExtra(EXTRA_EXTRAS);

        ModuloAcesso modulo = listener.onGetModuloAcesso(activityClass);
        if (modulo != null && !ControleAcesso.getInstance().permicao(modulo))
            throw new Exception(activity.getString(R.string.uilib_sem_acesso_tela));

        Intent pendente = new Intent(activity, activityClass);
        if (extras != null)
            pendente.putExtras(extras);
        activity.startActivity(pendente);
    }
}
