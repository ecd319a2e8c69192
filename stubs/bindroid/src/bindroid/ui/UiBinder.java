// Stand-in for the Bindroid data-binding library (bindroid.*): binds view properties to Java-bean properties of a
// model; the view is refreshed whenever a TrackableField read by the model's getter changes.
package bindroid.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.trackable.TrackableField;
import bindroid.utils.Property;
import bindroid.utils.ReflectedProperty;

public class UiBinder {
    private static final String TAG = "UiBinder";

    /** Bindings per view, so binding a recycled view again drops the binding of its previous record. */
    private static final Map<Object, Map<String, Ligacao>> LIGACOES = new WeakHashMap<>();

    //region bind
    public static void bind(Property<?> target, Object source, String propName, BindingMode mode) {
        bind(target, source, propName, mode, null);
    }

    public static void bind(Property<?> target, Object source, String propName, BindingMode mode, ToStringConverter converter) {
        ligar(target, source, propName, mode, converter);
    }

    public static void bind(Activity root, int viewId, String viewPropName, Object source, String propName, BindingMode mode) {
        bind(root, viewId, viewPropName, source, propName, mode, null);
    }

    public static void bind(Activity root, int viewId, String viewPropName, Object source, String propName, BindingMode mode,
                            ToStringConverter converter) {
        ligar(new ReflectedProperty(root.findViewById(viewId), viewPropName), source, propName, mode, converter);
    }

    public static void bind(Fragment root, int viewId, String viewPropName, Object source, String propName, BindingMode mode) {
        bind(root.getView(), viewId, viewPropName, source, propName, mode, null);
    }

    public static void bind(Fragment root, int viewId, String viewPropName, Object source, String propName, BindingMode mode,
                            ToStringConverter converter) {
        bind(root.getView(), viewId, viewPropName, source, propName, mode, converter);
    }

    public static void bind(View root, int viewId, String viewPropName, Object source, String propName, BindingMode mode) {
        bind(root, viewId, viewPropName, source, propName, mode, null);
    }

    public static void bind(View root, int viewId, String viewPropName, Object source, String propName, BindingMode mode,
                            ToStringConverter converter) {
        ligar(new ReflectedProperty(root.findViewById(viewId), viewPropName), source, propName, mode, converter);
    }
    //endregion

    @SuppressWarnings("unchecked")
    private static void ligar(Property<?> alvo, Object origem, String nome, BindingMode modo, ToStringConverter conversor) {
        ReflectedProperty propOrigem = new ReflectedProperty(origem, nome);
        if (!propOrigem.canRead() || modo == BindingMode.TWO_WAY && !propOrigem.canWrite())
            throw new IllegalArgumentException("Propriedade " + nome + " de " + origem.getClass().getName() + " não serve para " + modo);
        if (alvo instanceof ReflectedProperty && !((ReflectedProperty) alvo).canWrite())
            throw new IllegalArgumentException("Propriedade " + ((ReflectedProperty) alvo).getName() + " da view não pode ser escrita");

        Ligacao ligacao = new Ligacao((Property<Object>) alvo, propOrigem, conversor);
        if (alvo.getTarget() != null) {
            String chave = alvo instanceof ReflectedProperty ? ((ReflectedProperty) alvo).getName() : alvo.getClass().getName();
            Map<String, Ligacao> daView = LIGACOES.get(alvo.getTarget());
            if (daView == null)
                LIGACOES.put(alvo.getTarget(), daView = new HashMap<>());
            Ligacao anterior = daView.put(chave, ligacao);
            if (anterior != null)
                anterior.desfazer();
        }
        ligacao.atualizarView();
        if (modo == BindingMode.TWO_WAY)
            alvo.setOnChange(ligacao::atualizarOrigem);
    }

    private static class Ligacao {
        private final Property<Object> mAlvo;
        private final ReflectedProperty mOrigem;
        private final ToStringConverter mConversor;
        private final Runnable mTracker = this::agendarAtualizacao;
        private Set<TrackableField<?>> mLidos = Collections.emptySet();
        private boolean mAtualizandoView;
        private boolean mAtiva = true;

        Ligacao(Property<Object> alvo, ReflectedProperty origem, ToStringConverter conversor) {
            mAlvo = alvo;
            mOrigem = origem;
            mConversor = conversor;
        }

        /** A field read by the getter changed: the view is refreshed on the main thread. */
        private void agendarAtualizacao() {
            if (Looper.myLooper() == Looper.getMainLooper())
                atualizarView();
            else
                new Handler(Looper.getMainLooper()).post(this::atualizarView);
        }

        /** Source → view. The getter's reads are captured anew each time, since they can change. */
        void atualizarView() {
            if (!mAtiva)
                return;
            Object[] valor = new Object[1];
            Set<TrackableField<?>> lidos = TrackableField.capturarLeituras(() -> valor[0] = lerOrigem());
            for (TrackableField<?> campo : mLidos)
                if (!lidos.contains(campo))
                    campo.removeTracker(mTracker);
            for (TrackableField<?> campo : lidos)
                campo.addTracker(mTracker);
            mLidos = lidos;

            try {
                Object novo = ReflectedProperty.converter(mConversor != null ? mConversor.convertToTarget(valor[0]) : valor[0],
                        mAlvo.getPropertyType());
                boolean legivel = !(mAlvo instanceof ReflectedProperty) || ((ReflectedProperty) mAlvo).canRead();
                if (legivel && mAlvo.isSameValue(novo, mAlvo.getValue()))
                    return;
                mAtualizandoView = true;
                mAlvo.setValue(novo);
            } catch (RuntimeException e) {
                Log.w(TAG, "atualizarView " + mOrigem.getName(), e);
            } finally {
                mAtualizandoView = false;
            }
        }

        /** View → source (TWO_WAY), unless the view is only showing the source's value. */
        void atualizarOrigem() {
            if (!mAtiva || mAtualizandoView)
                return;
            try {
                Object valor = mAlvo.getValue();
                if (mAlvo.isSameValue(valor, ReflectedProperty.converter(lerOrigem(), mAlvo.getPropertyType())))
                    return;
                mOrigem.setValue(valor);
            } catch (RuntimeException e) {
                Log.w(TAG, "atualizarOrigem " + mOrigem.getName(), e);
            }
        }

        /** A getter that fails (e.g. unboxing null) shows as an empty value. */
        private Object lerOrigem() {
            try {
                return mOrigem.getValue();
            } catch (RuntimeException e) {
                Log.w(TAG, "get" + mOrigem.getName(), e);
                return null;
            }
        }

        void desfazer() {
            mAtiva = false;
            mAlvo.setOnChange(null);
            for (TrackableField<?> campo : mLidos)
                campo.removeTracker(mTracker);
        }
    }
}
