package genericFutura.controleterminal;

import futura.android.util.br.FuncoesUteis;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit da API de notificações, no endereço que o chamador informa. Uma preferência do aplicativo
 * com esse endereço como chave aponta a API para outro endereço (ex.: um servidor nesta máquina).
 */
public class NetworkUtils {

    public static Retrofit getRetrofitInstance(String url) {
        return new Retrofit.Builder()
                .baseUrl(getUrlBase(url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    static String getUrlBase(String url) {
        String base = FuncoesUteis.getSharedPreferences().getString(url, url);
        return base.endsWith("/") ? base : base + "/";
    }
}
