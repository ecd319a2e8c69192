package futura.android.replicador.br.base;

import com.embarcadero.javaandroid.TJSONValue;

import java.util.Locale;

/**
 * Formatação dos valores que o servidor devolve nas consultas: cada coluna é declarada com um
 * FormatTipo e chega às telas já como texto.
 */
public class ReplicadorBaseCmd {
    public enum FormatTipo {
        INTEGER, STRING, DATE, FLOAT, DATE_TIME
    }

    private static final Locale LOCALE_BR = new Locale("pt", "BR");

    /**
     * Valor JSON como texto: INTEGER sem casas, FLOAT com duas casas (vírgula), DATE "dd/MM/yyyy",
     * DATE_TIME "dd/MM/yyyy HH:mm:ss" (o servidor manda datas "yyyy-MM-dd[ HH:mm:ss]"). Null vira "".
     */
    public static String getValorFormatado(TJSONValue pValor, FormatTipo pTipo) {
        if (pValor == null || pValor.isNull())
            return "";
        Object valor = pValor.getInternalObject();
        String texto = String.valueOf(valor);
        switch (pTipo) {
            case INTEGER:
                return valor instanceof Number ? String.valueOf(((Number) valor).longValue()) : texto.trim();
            case FLOAT:
                double numero = valor instanceof Number ? ((Number) valor).doubleValue() : Double.parseDouble(texto.trim().replace(",", "."));
                return String.format(LOCALE_BR, "%.2f", numero);
            case DATE:
                return texto.length() >= 10 ? data(texto) : texto;
            case DATE_TIME:
                return texto.length() >= 19 ? data(texto) + texto.substring(10, 19) : texto;
            default:
                return texto;
        }
    }

    /** "yyyy-MM-dd…" → "dd/MM/yyyy". */
    private static String data(String texto) {
        return texto.substring(8, 10) + "/" + texto.substring(5, 7) + "/" + texto.substring(0, 4);
    }
}
