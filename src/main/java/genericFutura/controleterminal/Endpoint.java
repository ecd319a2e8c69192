package genericFutura.controleterminal;

import genericFutura.notificacao.Notificacao;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** API HTTP de notificações de clientes: login (token bearer) e notificações do cliente desde uma data. */
public interface Endpoint {

    class Token {
        public String access_token;
        public String token_type;
    }

    @FormUrlEncoded
    @POST("api/token")
    Call<Token> setDadosLogin(@Field("username") String usuario, @Field("password") String senha);

    /** dataHora "dd.MM.yyyy HH:mm:ss.SSS" (UTC); authorization "bearer <token>". */
    @GET("api/notificacoes")
    Call<List<Notificacao>> getNotificacoesCliente(@Query("cliente") String clienteId, @Query("sistema") String sistema,
                                                   @Query("data_hora") String dataHora, @Header("Authorization") String authorization);
}
