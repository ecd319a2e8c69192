// Stand-in for the Bindroid data-binding library (bindroid.*): shows a source value as text through a java.text.Format.
package bindroid.converters;

import java.text.Format;

public class ToStringConverter {
    private final Format mFormato;

    public ToStringConverter(Format formato) {
        mFormato = formato;
    }

    /** The formatted value; null stays null (a text view then shows it empty). */
    public String convertToTarget(Object valor) {
        return valor == null ? null : mFormato.format(valor);
    }
}
