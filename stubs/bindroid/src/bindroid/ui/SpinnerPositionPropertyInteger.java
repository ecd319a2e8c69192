// Stand-in for the Bindroid data-binding library (bindroid.*): the selected position of a Spinner as an Integer property.
package bindroid.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import bindroid.utils.Property;

public class SpinnerPositionPropertyInteger extends Property<Integer> {
    private final Spinner mSpinner;
    private AdapterView.OnItemSelectedListener mAnterior;
    private AdapterView.OnItemSelectedListener mListener;

    public SpinnerPositionPropertyInteger(Spinner spinner) {
        super(Integer.class);
        mSpinner = spinner;
    }

    @Override
    public Integer getValue() {
        int posicao = mSpinner.getSelectedItemPosition();
        return posicao == AdapterView.INVALID_POSITION ? null : posicao;
    }

    @Override
    public void setValue(Integer value) {
        if (value != null)
            mSpinner.setSelection(value);
    }

    @Override
    public Object getTarget() {
        return mSpinner;
    }

    @Override
    public void setOnChange(final Runnable onChange) {
        if (mListener != null && mSpinner.getOnItemSelectedListener() == mListener)
            mSpinner.setOnItemSelectedListener(mAnterior);
        mListener = null;
        if (onChange == null)
            return;
        final AdapterView.OnItemSelectedListener anterior = mAnterior = mSpinner.getOnItemSelectedListener();
        mSpinner.setOnItemSelectedListener(mListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (anterior != null)
                    anterior.onItemSelected(parent, view, position, id);
                onChange.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (anterior != null)
                    anterior.onNothingSelected(parent);
            }
        });
    }
}
