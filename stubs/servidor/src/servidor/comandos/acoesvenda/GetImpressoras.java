// Replication server stand-in (test/README program, not app code): server method GetImpressoras():
// the server's printers [{NOME, DESCRICAO}].
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class GetImpressoras implements Comando {
    @Override
    public String getNome() {
        return "GetImpressoras";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        return Banco.consultar(banco, "SELECT NOME, DESCRICAO FROM IMPRESSORA ORDER BY NOME");
    }
}
