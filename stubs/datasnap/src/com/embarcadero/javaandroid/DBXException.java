// Stand-in for com.embarcadero.javaandroid.DBXException of Embarcadero's DataSnap Java/Android REST
// client (not served by any registry): error raised by a server method or by the connection.
package com.embarcadero.javaandroid;

public class DBXException extends Exception {
    public DBXException(String message) {
        super(message);
    }

    public DBXException(String message, Throwable cause) {
        super(message, cause);
    }
}
