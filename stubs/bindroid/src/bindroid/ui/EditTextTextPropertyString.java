// Stand-in for the Bindroid data-binding library (bindroid.*): the text of an EditText as a String property.
package bindroid.ui;

import android.widget.EditText;

public class EditTextTextPropertyString extends EditTextTextProperty<String> {
    public EditTextTextPropertyString(EditText editText) {
        this(editText, null);
    }

    public EditTextTextPropertyString(EditText editText, OnBlinding onBlinding) {
        this(editText, onBlinding, false);
    }

    public EditTextTextPropertyString(EditText editText, OnBlinding onBlinding, boolean atualizaNoEnter) {
        super(String.class, editText, onBlinding, atualizaNoEnter);
    }

    @Override
    protected String parse(String texto) {
        return texto;
    }

    @Override
    protected String format(String valor) {
        return valor == null ? "" : valor;
    }
}
