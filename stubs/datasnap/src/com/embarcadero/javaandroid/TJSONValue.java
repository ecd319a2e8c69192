// Stand-in for com.embarcadero.javaandroid.TJSONValue of Embarcadero's DataSnap Java/Android REST
// client (not served by any registry): a JSON value, kept as the org.json object it wraps.
package com.embarcadero.javaandroid;

import org.json.JSONArray;
import org.json.JSONObject;

public class TJSONValue {
    protected final Object mValor;

    public TJSONValue(Object valor) {
        mValor = valor == null ? JSONObject.NULL : valor;
    }

    /** Embrulha um valor org.json no tipo correspondente (objeto, array ou valor simples). */
    public static TJSONValue de(Object valor) {
        if (valor instanceof JSONObject)
            return new TJSONObject((JSONObject) valor);
        if (valor instanceof JSONArray)
            return new TJSONArray((JSONArray) valor);
        return new TJSONValue(valor);
    }

    /** O valor org.json: String, Number, Boolean, JSONObject, JSONArray ou JSONObject.NULL. */
    public Object getInternalObject() {
        return mValor;
    }

    public boolean isNull() {
        return mValor == JSONObject.NULL;
    }

    @Override
    public String toString() {
        return mValor instanceof String ? JSONObject.quote((String) mValor) : String.valueOf(mValor);
    }
}
