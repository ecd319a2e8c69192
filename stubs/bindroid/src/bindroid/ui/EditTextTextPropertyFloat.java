// Stand-in for the Bindroid data-binding library (bindroid.*): the text of an EditText as a Float property with a
// fixed number of decimals (empty = 0).
package bindroid.ui;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class EditTextTextPropertyFloat extends EditTextTextProperty<Float> {
    private final DecimalFormat mFormato;

    public EditTextTextPropertyFloat(EditText editText, int casasDecimais) {
        super(Float.class, editText, null, false);
        StringBuilder mascara = new StringBuilder(casasDecimais > 0 ? "0." : "0");
        for (int i = 0; i < casasDecimais; i++)
            mascara.append('0');
        mFormato = new DecimalFormat(mascara.toString(), DecimalFormatSymbols.getInstance());
    }

    @Override
    protected Float parse(String texto) {
        try {
            return texto.trim().isEmpty() ? 0f : Float.valueOf(texto.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    protected String format(Float valor) {
        return valor == null ? "" : mFormato.format(valor);
    }
}
