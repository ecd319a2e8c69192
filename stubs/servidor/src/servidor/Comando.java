// Replication server stand-in (test/README program, not app code): one DataSnap server method.
package servidor;

import java.sql.Connection;
import java.util.List;

/**
 * Um método de TfOtr_ServerMethodsUnit. getNome() é o nome na URL
 * (/datasnap/rest/TfOtr_ServerMethodsUnit/<nome>); executar recebe os argumentos do corpo (array
 * JSON) e devolve o valor que vai em {"result":[valor]} (Map, List, String, número ou null). Uma
 * exceção vira {"error":"<mensagem>"} e desfaz o que o comando gravou.
 * Para acrescentar um comando: uma classe que implementa Comando e uma linha em Comandos.LISTA.
 */
public interface Comando {
    String getNome();

    Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception;

    /** Atendido sem login (sessao null quando o login não confere): a ativação, que o aparelho faz antes de ter login. */
    default boolean isPublico() {
        return false;
    }

    /** Quem chamou, segundo a autenticação: "aparelho@usuario" / "cliente@senha". */
    final class Sessao {
        public final String dispositivo;
        public final String usuario;
        public final Long clienteId;

        public Sessao(String dispositivo, String usuario, Long clienteId) {
            this.dispositivo = dispositivo;
            this.usuario = usuario;
            this.clienteId = clienteId;
        }
    }
}
