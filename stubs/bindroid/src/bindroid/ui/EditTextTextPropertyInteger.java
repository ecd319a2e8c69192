// Stand-in for the Bindroid data-binding library (bindroid.*): the text of an EditText as an Integer property (empty = null).
package bindroid.ui;

import android.widget.EditText;

public class EditTextTextPropertyInteger extends EditTextTextProperty<Integer> {
    public EditTextTextPropertyInteger(EditText editText) {
        this(editText, null);
    }

    public EditTextTextPropertyInteger(EditText editText, OnBlinding onBlinding) {
        super(Integer.class, editText, onBlinding, false);
    }

    @Override
    protected Integer parse(String texto) {
        try {
            return texto.trim().isEmpty() ? null : Integer.valueOf(texto.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected String format(Integer valor) {
        return valor == null ? "" : valor.toString();
    }
}
