package futura.android.application.br;

/** Acesso estático à Application em execução. */
public class MobileApp {
    static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }
}
