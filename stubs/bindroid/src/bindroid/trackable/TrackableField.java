// Stand-in for the Bindroid data-binding library (bindroid.*), which no registry serves: a field whose
// reads are recorded while a binding evaluates a property, and whose writes notify those bindings.
package bindroid.trackable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackableField<T> {
    private static final ThreadLocal<List<Set<TrackableField<?>>>> LEITURAS = ThreadLocal.withInitial(ArrayList::new);

    private final List<Runnable> mTrackers = new CopyOnWriteArrayList<>();
    private T mValue;

    public TrackableField() {
        this(null);
    }

    public TrackableField(T value) {
        mValue = value;
    }

    public T get() {
        List<Set<TrackableField<?>>> pilha = LEITURAS.get();
        if (!pilha.isEmpty())
            pilha.get(pilha.size() - 1).add(this);
        return mValue;
    }

    public void set(T value) {
        boolean alterado = !Objects.equals(mValue, value);
        mValue = value;
        if (alterado)
            updateTrackers();
    }

    public void updateTrackers() {
        for (Runnable tracker : mTrackers)
            tracker.run();
    }

    public void addTracker(Runnable tracker) {
        if (!mTrackers.contains(tracker))
            mTrackers.add(tracker);
    }

    public void removeTracker(Runnable tracker) {
        mTrackers.remove(tracker);
    }

    public void clearTrackers() {
        mTrackers.clear();
    }

    /** Runs the reader and returns every field it read, so a binding can listen to them. */
    public static Set<TrackableField<?>> capturarLeituras(Runnable leitor) {
        Set<TrackableField<?>> lidos = new LinkedHashSet<>();
        LEITURAS.get().add(lidos);
        try {
            leitor.run();
        } finally {
            List<Set<TrackableField<?>>> pilha = LEITURAS.get();
            pilha.remove(pilha.size() - 1);
        }
        return lidos;
    }
}
