package futura.android.geral;

/** Tipos gerais gravados nos parâmetros pelo ordinal. */
public class Tipos {
    public enum ControlaProcessoVenda {
        NAO, SIM
    }

    public enum PedidoBaixaAutomaticaTipo {
        NAO, SIM
    }

    public enum TipoLista {
        LISTA("Lista"), GRADE("Grade");

        private final String mDescricao;

        TipoLista(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public enum OrdemLista {
        CRESCENTE("Crescente"), DECRESCENTE("Decrescente");

        private final String mDescricao;

        OrdemLista(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
