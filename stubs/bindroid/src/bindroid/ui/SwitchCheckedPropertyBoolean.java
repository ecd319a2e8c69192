// Stand-in for the Bindroid data-binding library (bindroid.*): the checked state of a Switch as a Boolean property.
package bindroid.ui;

import android.widget.Switch;

import bindroid.utils.Property;

public class SwitchCheckedPropertyBoolean extends Property<Boolean> {
    private final Switch mSwitch;

    public SwitchCheckedPropertyBoolean(Switch aSwitch) {
        super(Boolean.class);
        mSwitch = aSwitch;
    }

    @Override
    public Boolean getValue() {
        return mSwitch.isChecked();
    }

    @Override
    public void setValue(Boolean value) {
        mSwitch.setChecked(value != null && value);
    }

    @Override
    public Object getTarget() {
        return mSwitch;
    }

    @Override
    public void setOnChange(final Runnable onChange) {
        mSwitch.setOnCheckedChangeListener(onChange == null ? null : (button, checked) -> onChange.run());
    }
}
