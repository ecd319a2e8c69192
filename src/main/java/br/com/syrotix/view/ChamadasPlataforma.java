package br.com.syrotix.view;

import android.app.NotificationChannel;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import futura.android.firebase.FirebaseMessagingServiceImpl;

import javax.crypto.Cipher;

/**
 * Static helpers, each wrapping one platform call or constructor; the overloads differ only by
 * parameters.
 */
public final class ChamadasPlataforma {
    public static int m(FirebaseMessagingServiceImpl context, String str) {
        return context.checkSelfPermission(str);
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static FingerprintManager.CryptoObject m(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static KeyGenParameterSpec.Builder m(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    /**
     * Takes nothing and does nothing.
     */
    public static void m() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
