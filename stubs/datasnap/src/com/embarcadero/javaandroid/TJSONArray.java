// Stand-in for com.embarcadero.javaandroid.TJSONArray of Embarcadero's DataSnap Java/Android REST
// client (not served by any registry): a JSON array over org.json.JSONArray.
package com.embarcadero.javaandroid;

import org.json.JSONArray;

public class TJSONArray extends TJSONValue {

    public TJSONArray() {
        this(new JSONArray());
    }

    public TJSONArray(JSONArray array) {
        super(array);
    }

    public JSONArray asJSONArray() {
        return (JSONArray) mValor;
    }

    public int size() {
        return asJSONArray().length();
    }

    public TJSONValue get(int index) {
        return TJSONValue.de(asJSONArray().opt(index));
    }

    public TJSONObject getAsJsonObject(int index) {
        return (TJSONObject) get(index);
    }

    public TJSONArray add(TJSONValue value) {
        asJSONArray().put(value.getInternalObject());
        return this;
    }

    public TJSONArray add(String value) {
        asJSONArray().put(value);
        return this;
    }

    @Override
    public String toString() {
        return asJSONArray().toString();
    }
}
