// Stand-in for com.embarcadero.javaandroid.TJSONObject of Embarcadero's DataSnap Java/Android REST
// client (not served by any registry): a JSON object over org.json.JSONObject (members keep their order).
package com.embarcadero.javaandroid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TJSONObject extends TJSONValue {

    public TJSONObject() {
        this(new JSONObject());
    }

    public TJSONObject(JSONObject objeto) {
        super(objeto);
    }

    public JSONObject asJSONObject() {
        return (JSONObject) mValor;
    }

    private TJSONObject put(String nome, Object valor) {
        try {
            asJSONObject().put(nome, valor);
        } catch (JSONException e) {
            throw new IllegalArgumentException(nome, e);
        }
        return this;
    }

    public TJSONObject addPairs(String name, int value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, double value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, String value) {
        return put(name, value == null ? JSONObject.NULL : value);
    }

    public TJSONObject addPairs(String name, TJSONValue value) {
        return put(name, value == null ? JSONObject.NULL : value.getInternalObject());
    }

    public boolean has(String name) {
        return asJSONObject().has(name) && !asJSONObject().isNull(name);
    }

    /** Valor do membro como texto (números também); null se faltar ou for null. */
    public String getString(String name) {
        return has(name) ? String.valueOf(asJSONObject().opt(name)) : null;
    }

    public TJSONValue get(String name) {
        return asJSONObject().has(name) ? TJSONValue.de(asJSONObject().opt(name)) : null;
    }

    /** Os membros do objeto, na ordem em que chegaram. */
    public List<TJSONPair> values() {
        List<TJSONPair> pares = new ArrayList<>();
        for (Iterator<String> it = asJSONObject().keys(); it.hasNext(); ) {
            String nome = it.next();
            pares.add(new TJSONPair(nome, TJSONValue.de(asJSONObject().opt(nome))));
        }
        return pares;
    }

    @Override
    public String toString() {
        return asJSONObject().toString();
    }
}
