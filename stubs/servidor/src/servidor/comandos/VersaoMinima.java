// Replication server stand-in (test/README program, not app code): server method VersaoMinima(sistema): the minimum app version
// in SISTEMA_VERSAO, or null.
package servidor.comandos;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class VersaoMinima implements Comando {
    @Override
    public String getNome() {
        return "VersaoMinima";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        List<Map<String, Object>> linhas = Banco.consultar(banco, "SELECT VERSAO_MINIMA FROM SISTEMA_VERSAO WHERE SISTEMA_ID = ?", parametros.get(0));
        return linhas.isEmpty() ? null : linhas.get(0).get("VERSAO_MINIMA");
    }
}
