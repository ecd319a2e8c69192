package genericFutura.controleterminal;

import android.text.TextUtils;

import genericFutura.model.geral.Parametros;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit da API de notificações. A API é atendida pelo servidor configurado no aparelho
 * (parâmetros do servidor de replicação); a url informada vale só para um aparelho sem servidor.
 */
public class NetworkUtils {

    public static Retrofit getRetrofitInstance(String url) {
        return new Retrofit.Builder()
                .baseUrl(getUrlBase(url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    static String getUrlBase(String url) {
        Parametros parametros = Parametros.getInstace();
        String base = TextUtils.isEmpty(parametros.getServidor_ip()) ? url
                : "http://" + parametros.getServidor_ip() + (parametros.getServidor_porta() != null ? ":" + parametros.getServidor_porta() : "");
        return base.endsWith("/") ? base : base + "/";
    }
}
