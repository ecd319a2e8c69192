// Replication server stand-in (test/README program, not app code): server method ConsultarSQL: runs the consultation SQL that the
// app's BaseConsultaServidor builds and returns the rows (column label → value).
package servidor.comandos;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class ConsultarSQL implements Comando {
    @Override
    public String getNome() {
        return "ConsultarSQL";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        String sql = String.valueOf(parametros.get(0)).trim();
        if (!sql.regionMatches(true, 0, "select", 0, 6))
            throw new IllegalArgumentException("Só consultas (select) são aceitas");
        // "select first n" (sintaxe do Firebird do servidor original) = "select top n" no H2
        sql = sql.replaceFirst("(?i)^select\\s+first\\s+(\\d+)\\s", "select top $1 ");
        return Banco.consultar(banco, sql);
    }
}
