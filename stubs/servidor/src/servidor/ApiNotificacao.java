// Replication server stand-in (test/README program, not app code): stands in for the client
// notification HTTP API (Retrofit Endpoint of the app): POST /api/token (form username/password →
// {"access_token"}) and GET /api/notificacoes?cliente=&sistema=&data_hora=dd.MM.yyyy HH:mm:ss.SSS
// (header "Authorization: bearer <token>") → the client's notifications newer than data_hora.
package servidor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class ApiNotificacao {
    private ApiNotificacao() {
    }

    static void atender(HttpExchange troca, Connection banco) throws IOException {
        int status = 200;
        Object resposta;
        try {
            synchronized (Servidor.TRAVA) {
                String caminho = troca.getRequestURI().getPath();
                if (caminho.equals("/api/token") && troca.getRequestMethod().equals("POST")) {
                    Map<String, String> form = parametros(Servidor.ler(troca.getRequestBody()));
                    if (Banco.consultar(banco, "SELECT USUARIO FROM API_USUARIO WHERE USUARIO = ? AND SENHA = ?",
                            form.get("username"), form.get("password")).isEmpty()) {
                        status = 400;
                        resposta = erro("invalid_grant");
                    } else {
                        String token = UUID.randomUUID().toString();
                        Banco.executar(banco, "INSERT INTO API_TOKEN (TOKEN, USUARIO, DATA_HORA) VALUES (?, ?, CURRENT_TIMESTAMP)", token, form.get("username"));
                        banco.commit();
                        Map<String, Object> r = new HashMap<>();
                        r.put("access_token", token);
                        r.put("token_type", "bearer");
                        resposta = r;
                    }
                } else if (caminho.equals("/api/notificacoes")) {
                    String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
                    String token = autorizacao == null ? "" : autorizacao.replaceFirst("(?i)^bearer\\s+", "");
                    if (Banco.consultar(banco, "SELECT TOKEN FROM API_TOKEN WHERE TOKEN = ?", token).isEmpty()) {
                        status = 401;
                        resposta = erro("token inválido");
                    } else {
                        Map<String, String> q = parametros(troca.getRequestURI().getRawQuery());
                        SimpleDateFormat formato = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.US);
                        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Timestamp desde = new Timestamp(formato.parse(q.get("data_hora")).getTime());
                        List<Map<String, Object>> linhas = Banco.consultar(banco,
                                "SELECT TIPO \"tipo\", ASSUNTO \"assunto\", MENSAGEM \"mensagem\", IMAGEM \"imagem\", LINK \"link\""
                                        + " FROM NOTIFICACAO WHERE FK_CLIENTE = ? AND SISTEMA = ? AND DATA_HORA > ? ORDER BY DATA_HORA, ID",
                                Long.valueOf(q.get("cliente")), Long.valueOf(q.get("sistema")), desde);
                        resposta = linhas;
                    }
                } else {
                    status = 404;
                    resposta = erro("não encontrado");
                }
            }
        } catch (Exception e) {
            status = 500;
            resposta = erro(String.valueOf(e.getMessage()));
        }
        Servidor.responder(troca, status, Json.escrever(resposta));
    }

    private static Map<String, Object> erro(String mensagem) {
        Map<String, Object> r = new HashMap<>();
        r.put("error", mensagem);
        return r;
    }

    /** "a=1&b=x" (form ou query) → mapa. */
    private static Map<String, String> parametros(String texto) {
        Map<String, String> mapa = new HashMap<>();
        if (texto == null)
            return mapa;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i > 0)
                mapa.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return mapa;
    }
}
