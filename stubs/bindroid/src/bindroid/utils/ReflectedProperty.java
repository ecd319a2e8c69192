// Stand-in for the Bindroid data-binding library (bindroid.*): a Java-bean property (getX/isX, setX) read by reflection.
package bindroid.utils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectedProperty extends Property<Object> {
    private final Object mObjeto;
    private final String mNome;
    private final Method mGetter;
    private final Method mSetter;

    public ReflectedProperty(Object objeto, String nome) {
        this(objeto, nome, getter(objeto.getClass(), nome), metodo(objeto.getClass(), "set" + nome, 1));
    }

    private ReflectedProperty(Object objeto, String nome, Method getter, Method setter) {
        super(setter != null ? setter.getParameterTypes()[0] : getter != null ? getter.getReturnType() : null);
        if (getter == null && setter == null)
            throw new IllegalArgumentException("Propriedade " + nome + " não encontrada em " + objeto.getClass().getName());
        mObjeto = objeto;
        mNome = nome;
        mGetter = getter;
        mSetter = setter;
    }

    public String getName() {
        return mNome;
    }

    public boolean canRead() {
        return mGetter != null;
    }

    public boolean canWrite() {
        return mSetter != null;
    }

    @Override
    public Object getValue() {
        return invocar(mGetter);
    }

    @Override
    public void setValue(Object value) {
        invocar(mSetter, converter(value, getPropertyType()));
    }

    @Override
    public Object getTarget() {
        return mObjeto;
    }

    private Object invocar(Method metodo, Object... args) {
        try {
            return metodo.invoke(mObjeto, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method getter(Class<?> classe, String nome) {
        Method getter = metodo(classe, "get" + nome, 0);
        return getter != null ? getter : metodo(classe, "is" + nome, 0);
    }

    /** The most derived method with that name and parameter count; among overloads (setText) the one taking an object. */
    private static Method metodo(Class<?> classe, String nome, int parametros) {
        for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
            Method achado = null;
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(nome) && m.getParameterTypes().length == parametros && !m.isBridge()
                        && (achado == null || achado.getParameterTypes()[0].isPrimitive()))
                    achado = m;
            if (achado != null) {
                achado.setAccessible(true);
                return achado;
            }
        }
        return null;
    }

    /** Brings a value to the given type: numbers and text convert into each other, null text on a view is "". */
    public static Object converter(Object valor, Class<?> tipo) {
        if (tipo == null)
            return valor;
        if (tipo == CharSequence.class)
            return valor == null ? "" : valor.toString();
        Object padrao = tipo.isPrimitive() ? Array.get(Array.newInstance(tipo, 1), 0) : null;
        if (padrao != null)
            tipo = padrao.getClass();
        if (valor == null || tipo.isInstance(valor))
            return valor == null ? padrao : valor;
        if (tipo == String.class)
            return valor.toString();
        if (tipo == Boolean.class)
            return Boolean.valueOf(valor.toString());
        try {
            String texto = valor.toString().trim().replace(',', '.');
            Number n = valor instanceof Number ? (Number) valor : texto.isEmpty() ? null : Double.valueOf(texto);
            if (n == null)
                return padrao;
            if (tipo == Integer.class)
                return n.intValue();
            if (tipo == Long.class)
                return n.longValue();
            if (tipo == Float.class)
                return n.floatValue();
            if (tipo == Double.class)
                return n.doubleValue();
        } catch (NumberFormatException e) {
            return padrao;
        }
        return valor;
    }
}
