package futura.android.interfaces.br;

/** Tipos e interfaces comuns aos aplicativos Futura. */
public class InterfacesGerais {
    /** Classe de replicação usada pelo aplicativo. */
    public enum ReplicadorClasseTipo {
        PADRAO
    }
}
