// Replication server stand-in (test/README program, not app code): stands in for the DataSnap
// replication server (TfOtr_ServerMethodsUnit over REST) and the client-notification HTTP API that
// the app talks to. Loopback HTTP server; all answers come from its H2 database (see Banco).
//   java -cp <h2.jar>:<classes>:stubs/servidor/resources servidor.Servidor [porta]
// Tests: int porta = Servidor.iniciar(0); … Servidor.parar();
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Servidor {
    private static final String PREFIXO = "/datasnap/rest/TfOtr_ServerMethodsUnit/";

    /**
     * Uma requisição por vez no banco. Não é o monitor da classe: parar() o tem enquanto espera o
     * HttpServer terminar a requisição em curso, que então precisa desta trava.
     */
    static final Object TRAVA = new Object();

    private static HttpServer sHttp;
    private static Connection sBanco;

    private Servidor() {
    }

    public static void main(String[] args) throws Exception {
        int porta = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Servidor de replicação em http://127.0.0.1:" + porta + "/");
    }

    /** Cria o banco e começa a atender em 127.0.0.1 (porta 0 = uma livre); devolve a porta. */
    public static synchronized int iniciar(int porta) throws Exception {
        parar();
        sBanco = Banco.criar();
        Map<String, Comando> comandos = new HashMap<>();
        for (Comando c : Comandos.LISTA)
            comandos.put(c.getNome().toLowerCase(), c);
        sHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        sHttp.createContext("/datasnap/rest/", troca -> atenderDataSnap(troca, comandos));
        sHttp.createContext("/api/", troca -> ApiNotificacao.atender(troca, sBanco));
        sHttp.start();
        return sHttp.getAddress().getPort();
    }

    public static synchronized void parar() throws Exception {
        if (sHttp != null)
            sHttp.stop(0);
        sHttp = null;
        if (sBanco != null)
            sBanco.close();
        sBanco = null;
    }

    /** O banco do servidor (para conferir os dados em testes). */
    public static Connection getBanco() {
        return sBanco;
    }

    private static void atenderDataSnap(HttpExchange troca, Map<String, Comando> comandos) throws IOException {
        Map<String, Object> resposta = new HashMap<>();
        int status = 200;
        try {
            String caminho = troca.getRequestURI().getPath();
            Comando comando = caminho.startsWith(PREFIXO) ? comandos.get(caminho.substring(PREFIXO.length()).replace("/", "").toLowerCase()) : null;
            if (comando == null) {
                status = 404;
                throw new IllegalArgumentException("Método não encontrado: " + caminho);
            }
            String corpo = ler(troca.getRequestBody()).trim();
            @SuppressWarnings("unchecked")
            List<Object> parametros = corpo.isEmpty() ? Collections.emptyList() : (List<Object>) Json.ler(corpo);
            synchronized (TRAVA) {
                Comando.Sessao sessao = autenticar(troca.getRequestHeaders().getFirst("Authorization"));
                if (sessao == null && !comando.isPublico()) {
                    status = 401;
                    throw new SecurityException("Usuário ou senha inválidos");
                }
                try {
                    resposta.put("result", Collections.singletonList(comando.executar(sBanco, parametros, sessao)));
                    sBanco.commit();
                } catch (Exception e) {
                    sBanco.rollback();
                    throw e;
                }
            }
        } catch (Exception e) {
            resposta.clear();
            resposta.put("error", e.getMessage() != null ? e.getMessage() : e.toString());
            if (status == 200)
                status = 500;
        }
        responder(troca, status, Json.escrever(resposta));
    }

    /** Basic "aparelho@usuario" : "cliente@senha" (ou só "usuario" : "senha"), conferido em SERVIDOR_LOGIN. */
    private static Comando.Sessao autenticar(String autorizacao) throws Exception {
        if (autorizacao == null || !autorizacao.startsWith("Basic "))
            return null;
        String credencial = new String(Base64.getDecoder().decode(autorizacao.substring(6).trim()), StandardCharsets.UTF_8);
        int sep = credencial.indexOf(':');
        if (sep < 0)
            return null;
        String usuario = credencial.substring(0, sep), senha = credencial.substring(sep + 1);
        String dispositivo = null;
        Long clienteId = null;
        if (usuario.contains("@")) {
            dispositivo = usuario.substring(0, usuario.indexOf('@'));
            usuario = usuario.substring(usuario.indexOf('@') + 1);
        }
        if (senha.matches("-?\\d+@.*")) {
            clienteId = Long.valueOf(senha.substring(0, senha.indexOf('@')));
            senha = senha.substring(senha.indexOf('@') + 1);
        }
        List<Map<String, Object>> login = Banco.consultar(sBanco,
                "SELECT CLIENTE_ID FROM SERVIDOR_LOGIN WHERE USUARIO = ? AND SENHA = ?", usuario, senha);
        if (login.isEmpty() || (clienteId != null && !clienteId.equals(login.get(0).get("CLIENTE_ID"))))
            return null;
        return new Comando.Sessao(dispositivo, usuario, (Long) login.get(0).get("CLIENTE_ID"));
    }

    static String ler(InputStream in) throws IOException {
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void responder(HttpExchange troca, int status, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }
}
