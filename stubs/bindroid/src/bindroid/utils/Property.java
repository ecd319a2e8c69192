// Stand-in for the Bindroid data-binding library (bindroid.*): a value that a binding reads and writes.
package bindroid.utils;

import java.util.Objects;

public abstract class Property<T> {
    /** When a view property hands the user's edits back: FOCUS = when focus leaves the view; without it, on every change. */
    public enum OnBlinding { FOCUS }

    private final Class<?> mTipo;

    protected Property(Class<?> tipo) {
        mTipo = tipo;
    }

    public Class<?> getPropertyType() {
        return mTipo;
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    /** Whether the view would show both values alike (then nothing is rewritten): texts compare as strings. */
    public boolean isSameValue(Object a, Object b) {
        if (a instanceof CharSequence || b instanceof CharSequence)
            return Objects.equals(a == null ? "" : a.toString(), b == null ? "" : b.toString());
        return Objects.equals(a, b);
    }

    /** Calls onChange whenever the user changes the value (two-way bindings); null stops listening. */
    public void setOnChange(Runnable onChange) {
    }

    /** The view this property shows; a newer binding of the same kind on it replaces the older one. */
    public Object getTarget() {
        return null;
    }
}
