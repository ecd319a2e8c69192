package futura.android.basedados.br.exception;

/** Erro de regra de negócio com mensagem já pronta para o usuário. */
public class FuturaException extends Exception {
    public FuturaException(String mensagem) {
        super(mensagem);
    }
}
