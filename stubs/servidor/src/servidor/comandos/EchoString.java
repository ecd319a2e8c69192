// Replication server stand-in (test/README program, not app code): server method EchoString (connection test).
package servidor.comandos;

import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class EchoString implements Comando {
    @Override
    public String getNome() {
        return "EchoString";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) {
        return parametros.get(0);
    }
}
