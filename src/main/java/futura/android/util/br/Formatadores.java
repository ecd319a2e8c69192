/*
 * Converts SQLite date text into day/month/year display strings and formats money values with
 * pt-BR symbols. A lazily created singleton returns a new formatter object on each call, so
 * callers never share a SimpleDateFormat or DecimalFormat instance.
 */
package futura.android.util.br;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Formatação de datas (gravadas no SQLite como "yyyy-MM-dd HH:mm:ss") e valores para exibição. */
public class Formatadores {
    private static Formatadores instance;

    public static Formatadores getInstance() {
        if (instance == null)
            instance = new Formatadores();
        return instance;
    }

    public Format formatadorData() {
        return new SimpleDateFormat("dd/MM/yyyy", FuncoesUteis.getLocale());
    }

    public Format formatadorDataHoraMinuto() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", FuncoesUteis.getLocale());
    }

    /** "2025-07-07..." -> "07/07/2025"; texto fora do formato volta como está. */
    public String formataDataSqliteStringToDate(String data) {
        return converter(data, "yyyy-MM-dd", formatadorData());
    }

    /** "2025-07-07 16:00:10" -> "07/07/2025 16:00". */
    public String formataDataHoraSqliteStringToDate(String dataHora) {
        return converter(dataHora, "yyyy-MM-dd HH:mm:ss", formatadorDataHoraMinuto());
    }

    private String converter(String texto, String formatoOrigem, Format destino) {
        if (texto == null)
            return "";
        try {
            // The source text is parsed with Locale.US, and only a leading match is needed: parse
            // stops where the pattern ends, so the time part of a full timestamp is ignored by the
            // date-only pattern.
            return destino.format(new SimpleDateFormat(formatoOrigem, Locale.US).parse(texto));
        } catch (ParseException e) {
            // Text that does not parse is returned unchanged rather than blank.
            return texto;
        }
    }

    public String formataMoeda(float valor) {
        // The default mask groups thousands and keeps two decimals, so with pt-BR symbols 1234.5f
        // becomes 1.234,50.
        return formataMoeda(valor, "#,##0.00");
    }

    public String formataMoeda(float valor, String mascara) {
        return new DecimalFormat(mascara, FuncoesUteis.getDecimalFormatSymbols()).format(valor);
    }
}
