// Stand-in for the Bindroid data-binding library (bindroid.*): the text of an EditText as a typed property.
package bindroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import bindroid.utils.Property;

public abstract class EditTextTextProperty<T> extends Property<T> {
    protected final EditText mEditText;
    private final OnBlinding mOnBlinding;
    private final boolean mAtualizaNoEnter;
    private TextWatcher mWatcher;
    private View.OnFocusChangeListener mFocoAnterior;
    private View.OnFocusChangeListener mFoco;

    /**
     * @param onBlinding      FOCUS: edits go back when focus leaves the field; null: on every change
     * @param atualizaNoEnter edits also go back on Enter / the keyboard action (scanners end a code with Enter)
     */
    protected EditTextTextProperty(Class<T> tipo, EditText editText, OnBlinding onBlinding, boolean atualizaNoEnter) {
        super(tipo);
        mEditText = editText;
        mOnBlinding = onBlinding;
        mAtualizaNoEnter = atualizaNoEnter;
    }

    protected abstract T parse(String texto);

    protected abstract String format(T valor);

    @Override
    public T getValue() {
        return parse(mEditText.getText().toString());
    }

    @Override
    public void setValue(T value) {
        mEditText.setText(format(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isSameValue(Object a, Object b) {
        return format((T) a).equals(format((T) b));
    }

    @Override
    public Object getTarget() {
        return mEditText;
    }

    @Override
    public void setOnChange(final Runnable onChange) {
        if (mWatcher != null)
            mEditText.removeTextChangedListener(mWatcher);
        if (mFoco != null && mEditText.getOnFocusChangeListener() == mFoco)
            mEditText.setOnFocusChangeListener(mFocoAnterior);
        mWatcher = null;
        mFoco = null;
        if (mAtualizaNoEnter)
            mEditText.setOnEditorActionListener(onChange == null ? null : (v, actionId, event) -> {
                onChange.run();
                return false;
            });
        if (onChange == null)
            return;

        if (mOnBlinding == OnBlinding.FOCUS) {
            final View.OnFocusChangeListener anterior = mFocoAnterior = mEditText.getOnFocusChangeListener();
            mEditText.setOnFocusChangeListener(mFoco = (v, hasFocus) -> {
                if (anterior != null)
                    anterior.onFocusChange(v, hasFocus);
                if (!hasFocus)
                    onChange.run();
            });
        } else {
            mEditText.addTextChangedListener(mWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onChange.run();
                }
            });
        }
    }
}
