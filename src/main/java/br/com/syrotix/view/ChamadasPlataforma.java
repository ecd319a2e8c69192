/*
 * Gathers static wrappers that each make one Android platform call or constructor call: a
 * permission check on the messaging service, a notification channel, a fingerprint crypto object
 * and a keystore key spec builder. Each wrapper returns the platform's result or new object
 * unchanged.
 */
package br.com.syrotix.view;

import android.app.NotificationChannel;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import futura.android.firebase.FirebaseMessagingServiceImpl;

import javax.crypto.Cipher;

/**
 * Static helpers, each wrapping one platform call or constructor.
 */
public final class ChamadasPlataforma {
    /**
     * Returns the service context's own answer, PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(FirebaseMessagingServiceImpl context, String permissao) {
        return context.checkSelfPermission(permissao);
    }

    public static NotificationChannel novoNotificationChannel(String id, CharSequence nome, int importancia) {
        return new NotificationChannel(id, nome, importancia);
    }

    public static FingerprintManager.CryptoObject novoCryptoObject(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static KeyGenParameterSpec.Builder novoKeyGenParameterSpecBuilder(String alias, int propositos) {
        return new KeyGenParameterSpec.Builder(alias, propositos);
    }

    /**
     * Takes nothing and does nothing.
     */
    public static void semAcao() {
    }

    public static void semAcao1() {
    }

    public static void semAcao2() {
    }
}
