/*
 * Builds SQL where-clause text for BaseConsulta filters: each helper formats one condition from a
 * column, an operator and a literal value, then appends it to the existing filter string. Values
 * are written into the text, not bound as parameters.
 */
package futura.android.basedados.br;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Montagem de cláusulas where: cada condição entra entre parênteses, unida por "and" (ou "or"). */
public class BaseDadosUtil {
    public enum FiltroIntegerTipo {
        IGUAL("="), DIFERENTE("<>"), MAIOR(">"), MENOR("<"), MAIOR_OU_IGUAL(">="), MENOR_OU_IGUAL("<=");

        private final String mOperador;

        FiltroIntegerTipo(String operador) {
            mOperador = operador;
        }
    }

    public enum FiltroStringTipo {
        IGUAL, CONTENDO, INICIANDO
    }

    public enum FiltroDataTipo {
        IGUAL("="), MAIOR_OU_IGUAL(">="), MENOR_OU_IGUAL("<=");

        private final String mOperador;

        FiltroDataTipo(String operador) {
            mOperador = operador;
        }
    }

    public static String SetFiltro(String condicao, String filtro) {
        return SetFiltro(condicao, filtro, false);
    }

    /** Com "ou", a condição entra no último grupo do filtro: "A and (B)" vira "A and (B or (C))". */
    private static String SetFiltro(String condicao, String filtro, boolean ou) {
        // With an empty filter the result is just "(cond)", so the first condition never starts
        // with "and".
        if (filtro == null || filtro.trim().isEmpty())
            return "(" + condicao + ")";
        if (ou)
            return filtro.substring(0, filtro.lastIndexOf(')')) + " or (" + condicao + "))";
        return filtro + " and (" + condicao + ")";
    }

    public static String SetFiltroInteger(String campo, String filtro, Integer valor, FiltroIntegerTipo tipo) {
        return SetFiltroInteger(campo, filtro, valor, tipo, false);
    }

    public static String SetFiltroInteger(String campo, String filtro, Integer valor, FiltroIntegerTipo tipo, boolean ou) {
        // The value is written as its text; a null Integer becomes the word null.
        return SetFiltro(campo + " " + tipo.mOperador + " " + valor, filtro, ou);
    }

    public static String SetFiltroString(String campo, String filtro, String valor, FiltroStringTipo tipo) {
        // Doubling quotes keeps the value inside the literal (O'Neil becomes 'O''Neil'). The
        // characters % and _ are not escaped and act as wildcards in the like forms.
        String texto = valor.replace("'", "''");
        switch (tipo) {
            case CONTENDO:
                return SetFiltro(campo + " like '%" + texto + "%'", filtro);
            case INICIANDO:
                return SetFiltro(campo + " like '" + texto + "%'", filtro);
            default:
                return SetFiltro(campo + " = '" + texto + "'", filtro);
        }
    }

    /** Datas locais ficam gravadas como texto "yyyy-MM-dd HH:mm:ss"; compara-se só a parte da data. */
    public static String SetFiltroData(String campo, String filtro, Date valor, FiltroDataTipo tipo) {
        // date() takes the day part of the stored text. yyyy-MM-dd strings sort in date order, so
        // >= and <= compare correctly as text.
        String data = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(valor);
        return SetFiltro("date(" + campo + ") " + tipo.mOperador + " '" + data + "'", filtro);
    }
}
