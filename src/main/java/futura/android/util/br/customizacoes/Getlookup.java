package futura.android.util.br.customizacoes;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Campo de consulta: o código (EditText, digitável) e a descrição do registro ao lado. O toque na
 * descrição chega ao listener de clique do próprio Getlookup, que abre a consulta.
 */
public class Getlookup extends LinearLayout {
    private final EditText mEditText;
    private final TextView mTextView;

    public Getlookup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setSingleLine(true);
        mEditText.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics()));
        addView(mEditText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setSingleLine(true);
        mTextView.setPadding(16, 0, 0, 0);
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** Descrição do registro escolhido (propriedade "AutoFitTextViewText" dos bindings). */
    public String getAutoFitTextViewText() {
        return mTextView.getText().toString();
    }

    public void setAutoFitTextViewText(String texto) {
        mTextView.setText(texto);
    }
}
