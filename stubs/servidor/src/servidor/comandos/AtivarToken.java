// Replication server stand-in (test/README program, not app code): server method AtivarToken(token, aparelho). The licence check
// stays in force: this stand-in never activates a device, it refuses every token.
package servidor.comandos;

import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class AtivarToken implements Comando {
    @Override
    public String getNome() {
        return "AtivarToken";
    }

    @Override
    public boolean isPublico() {
        return true;
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) {
        throw new SecurityException("Token " + parametros.get(0) + " não autorizado: este servidor não ativa aparelhos.");
    }
}
