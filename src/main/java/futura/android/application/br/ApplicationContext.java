package futura.android.application.br;

import android.content.Context;

/** Contexto da aplicação para classes sem acesso a uma Activity. */
public class ApplicationContext {
    public static Context get() {
        return MobileApp.getInstance().getAppContext();
    }
}
