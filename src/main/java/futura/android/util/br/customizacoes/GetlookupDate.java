package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Campo de data: mostra a data num EditText não editável; o toque chega ao listener de clique do
 * próprio GetlookupDate, que abre o calendário.
 */
public class GetlookupDate extends LinearLayout {
    private final EditText mEditText;

    public GetlookupDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        mEditText = new EditText(context);
        mEditText.setFocusable(false);
        mEditText.setClickable(false);
        mEditText.setSingleLine(true);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setEditTextText(String texto) {
        mEditText.setText(texto);
    }
}
