// Replication server stand-in (test/README program, not app code): server method ReceberTabelas: every table listed in
// REPLICACAO_TABELA with TIPO 0, whole, as {"TABELA":[rows], …} in ORDEM.
package servidor.comandos;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceberTabelas implements Comando {
    @Override
    public String getNome() {
        return "ReceberTabelas";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Map<String, Object> tabelas = new LinkedHashMap<>();
        for (Map<String, Object> t : Banco.consultar(banco, "SELECT TABELA FROM REPLICACAO_TABELA WHERE TIPO = 0 ORDER BY ORDEM, TABELA")) {
            String tabela = (String) t.get("TABELA");
            tabelas.put(tabela, Banco.consultar(banco, "SELECT * FROM " + tabela + " ORDER BY ID"));
        }
        return tabelas;
    }
}
