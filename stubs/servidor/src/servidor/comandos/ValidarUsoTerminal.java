// Replication server stand-in (test/README program, not app code): server method ValidarUsoTerminal(cliente, aparelho). The
// terminal-usage licence check stays in force: this stand-in refuses every terminal.
package servidor.comandos;

import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class ValidarUsoTerminal implements Comando {
    @Override
    public String getNome() {
        return "ValidarUsoTerminal";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) {
        throw new SecurityException("Uso do terminal " + parametros.get(1) + " não autorizado para o cliente " + parametros.get(0) + ".");
    }
}
