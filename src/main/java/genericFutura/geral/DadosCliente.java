/*
 * Stores and reads the client token and id as two keys in the app's private SharedPreferences,
 * under the name MobileApp provides.
 */
package genericFutura.geral;

import android.content.Context;
import android.content.SharedPreferences;

import futura.android.application.br.MobileApp;

/** Token e id do cliente recebidos na importação de dados; ficam nas preferências do aplicativo. */
public class DadosCliente {
    private static final String TOKEN = "dados_cliente_token";
    private static final String ID_CLIENTE = "dados_cliente_id_cliente";

    private static SharedPreferences getPreferencias() {
        return MobileApp.getInstance().getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    public static void setToken(String token) {
        // apply() writes to disk asynchronously, but a following getToken already sees the new
        // value in memory.
        getPreferencias().edit().putString(TOKEN, token).apply();
    }

    public static String getToken() {
        return getPreferencias().getString(TOKEN, null);
    }

    public static void setIdCliente(int idCliente) {
        getPreferencias().edit().putInt(ID_CLIENTE, idCliente).apply();
    }

    /**
     * Returns 0 when no id has been saved, just as getToken returns null.
     */
    public static int getIdCliente() {
        return getPreferencias().getInt(ID_CLIENTE, 0);
    }
}
