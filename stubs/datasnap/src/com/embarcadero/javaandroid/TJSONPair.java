// Stand-in for com.embarcadero.javaandroid.TJSONPair of Embarcadero's DataSnap Java/Android REST
// client (not served by any registry): one name/value member of a JSON object.
package com.embarcadero.javaandroid;

public class TJSONPair {
    public String name;
    public TJSONValue value;

    public TJSONPair(String name, TJSONValue value) {
        this.name = name;
        this.value = value;
    }
}
