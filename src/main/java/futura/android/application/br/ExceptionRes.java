package futura.android.application.br;

/** Exceção cuja mensagem é um recurso de texto do aplicativo, seguido dos complementos informados. */
public class ExceptionRes extends Exception {
    public ExceptionRes(int resId, Object... complementos) {
        super(mensagem(resId, complementos));
    }

    private static String mensagem(int resId, Object[] complementos) {
        StringBuilder texto = new StringBuilder(ApplicationContext.get().getString(resId));
        for (Object complemento : complementos)
            texto.append(complemento);
        return texto.toString();
    }
}
