package genericFutura.replicador.api.interactor;

/** Chaves da importação de dados (acesso no estilo Kotlin: ImportDataInteractor.Companion.getInstance()). */
public class ImportDataInteractor {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private ImportDataInteractor mInstance;

        private Companion() {
        }

        public synchronized ImportDataInteractor getInstance() {
            if (mInstance == null)
                mInstance = new ImportDataInteractor();
            return mInstance;
        }
    }

    /** Preferência (boolean) marcada quando a importação inicial de dados terminou. */
    public String getIMPORTDATA_SHAREDPREF_DONE() {
        return "importdata_done";
    }
}
