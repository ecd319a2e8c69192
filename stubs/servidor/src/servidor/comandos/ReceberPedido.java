// Replication server stand-in (test/README program, not app code): server method ReceberPedido(id): the order row and the rows
// of the tables that REPLICACAO_TABELA lists with TIPO 1 (TABELA_MASTER/CAMPO_MASTER: items, lots, …),
// as {"PEDIDO":[row], "PEDIDO_ITEM":[rows], …}.
package servidor.comandos;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceberPedido implements Comando {
    @Override
    public String getNome() {
        return "ReceberPedido";
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Object id = parametros.get(0);
        Map<String, Object> tabelas = new LinkedHashMap<>();
        List<Map<String, Object>> pedido = Banco.consultar(banco, "SELECT * FROM PEDIDO WHERE ID = ?", id);
        if (pedido.isEmpty())
            throw new IllegalArgumentException("Pedido " + id + " não localizado");
        tabelas.put("PEDIDO", pedido);
        for (Map<String, Object> t : Banco.consultar(banco,
                "SELECT TABELA, TABELA_MASTER, CAMPO_MASTER FROM REPLICACAO_TABELA WHERE TIPO = 1 ORDER BY ORDEM, TABELA")) {
            List<Map<String, Object>> mestres = (List<Map<String, Object>>) tabelas.get(t.get("TABELA_MASTER"));
            if (mestres == null || mestres.isEmpty())
                continue;
            List<Object> ids = new ArrayList<>();
            StringBuilder marcas = new StringBuilder();
            for (Map<String, Object> m : mestres) {
                ids.add(m.get("ID"));
                marcas.append(marcas.length() == 0 ? "?" : ", ?");
            }
            tabelas.put((String) t.get("TABELA"), Banco.consultar(banco, "SELECT * FROM " + t.get("TABELA")
                    + " WHERE " + t.get("CAMPO_MASTER") + " IN (" + marcas + ") ORDER BY ID", ids.toArray()));
        }
        return tabelas;
    }
}
