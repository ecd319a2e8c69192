// Replication server stand-in (test/README program, not app code): server method EnviarRegistros:
// stores the device's pending records. Argument {"REGISTROS":[{TABELA, OPERACAO 0 inclusão /
// 1 alteração / 2 exclusão, ID, DADOS{coluna: valor}}], "RECALCULO":[pedido ids]}. New records
// (negative ids) get the next server id; negative FK_<TABELA> values point at records of the same
// upload and are swapped for their new ids (records wait until their master is stored). Changes to an
// order (or its items) that is BAIXADO/FATURADO/CANCELADO on the server are refused. Columns the
// server table lacks are ignored; an order item's VALOR_TOTAL is computed on receipt. Answer:
// [{TABELA, ID_LOCAL, ID, OPERACAO}] per stored record, plus OPERACAO 3 per recalculated order.
package servidor.comandos;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EnviarRegistros implements Comando {
    private static final int INCLUSAO = 0, EXCLUSAO = 2, RECALCULO = 3;

    @Override
    public String getNome() {
        return "EnviarRegistros";
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Map<String, Object> envio = (Map<String, Object>) parametros.get(0);
        List<Map<String, Object>> pendentes = new ArrayList<>();
        if (envio.get("REGISTROS") != null)
            pendentes.addAll((List<Map<String, Object>>) envio.get("REGISTROS"));
        Map<String, Map<Long, Long>> ids = new HashMap<>();
        List<Map<String, Object>> resposta = new ArrayList<>();

        while (!pendentes.isEmpty()) {
            boolean gravou = false;
            for (Iterator<Map<String, Object>> it = pendentes.iterator(); it.hasNext(); )
                if (gravar(banco, it.next(), ids, resposta)) {
                    it.remove();
                    gravou = true;
                }
            if (!gravou) {
                Map<String, Object> r = pendentes.get(0);
                throw new IllegalArgumentException("Registro " + r.get("TABELA") + " " + r.get("ID") + " referencia um registro que não foi enviado");
            }
        }

        if (envio.get("RECALCULO") != null)
            for (Object o : (List<Object>) envio.get("RECALCULO")) {
                long local = ((Number) o).longValue();
                Long id = local < 0 ? ids.getOrDefault("PEDIDO", new HashMap<>()).get(local) : Long.valueOf(local);
                if (id != null && recalcularPedido(banco, id))
                    resposta.add(linha("PEDIDO", local, id, RECALCULO));
            }
        return resposta;
    }

    /** Grava um registro; false se ele depende de um registro novo ainda não gravado. */
    @SuppressWarnings("unchecked")
    private static boolean gravar(Connection banco, Map<String, Object> registro, Map<String, Map<Long, Long>> ids,
                                  List<Map<String, Object>> resposta) throws Exception {
        String tabela = String.valueOf(registro.get("TABELA")).toUpperCase(Locale.US);
        long id = ((Number) registro.get("ID")).longValue();
        int operacao = ((Number) registro.get("OPERACAO")).intValue();
        Set<String> colunas = Banco.colunas(banco, tabela);
        if (colunas.isEmpty())
            throw new IllegalArgumentException("Tabela " + tabela + " não existe no servidor");

        if (operacao != INCLUSAO)
            verificarPedidoAberto(banco, tabela, id);
        if (operacao == EXCLUSAO) {
            Banco.executar(banco, "DELETE FROM " + tabela + " WHERE ID = ?", id);
            resposta.add(linha(tabela, id, id, operacao));
            return true;
        }

        Map<String, Object> valores = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) registro.get("DADOS")).entrySet()) {
            String coluna = e.getKey().toUpperCase(Locale.US);
            Object valor = e.getValue();
            if (coluna.equals("ID") || !colunas.contains(coluna))
                continue;
            if (coluna.startsWith("FK_") && valor instanceof Long && (Long) valor < 0) {
                Map<Long, Long> mapa = ids.get(coluna.substring(3));
                if (mapa == null || !mapa.containsKey(valor))
                    return false;
                valor = mapa.get(valor);
            }
            valores.put(coluna, valor);
        }

        long novoId = id;
        if (operacao == INCLUSAO) {
            novoId = ((Number) Banco.consultar(banco, "SELECT COALESCE(MAX(ID), 0) + 1 N FROM " + tabela).get(0).get("N")).longValue();
            inserir(banco, tabela, novoId, valores);
            ids.computeIfAbsent(tabela, t -> new HashMap<>()).put(id, novoId);
        } else if (atualizar(banco, tabela, id, valores) == 0)
            inserir(banco, tabela, id, valores);
        if (tabela.equals("PEDIDO_ITEM"))
            Banco.executar(banco, "UPDATE PEDIDO_ITEM SET VALOR_TOTAL = QUANTIDADE * VALOR_UNITARIO WHERE ID = ?", novoId);
        resposta.add(linha(tabela, id, novoId, operacao));
        return true;
    }

    /** Pedido baixado, faturado ou cancelado (STATUS 2, 3, 4) não aceita alteração nem exclusão dele ou de seus itens. */
    private static void verificarPedidoAberto(Connection banco, String tabela, long id) throws Exception {
        List<Map<String, Object>> pedido;
        if (tabela.equals("PEDIDO"))
            pedido = Banco.consultar(banco, "SELECT ID, STATUS FROM PEDIDO WHERE ID = ?", id);
        else if (tabela.equals("PEDIDO_ITEM"))
            pedido = Banco.consultar(banco, "SELECT P.ID, P.STATUS FROM PEDIDO P INNER JOIN PEDIDO_ITEM I ON (I.FK_PEDIDO = P.ID) WHERE I.ID = ?", id);
        else
            return;
        if (!pedido.isEmpty() && ((Number) pedido.get(0).get("STATUS")).intValue() >= 2)
            throw new IllegalStateException("Pedido " + pedido.get(0).get("ID") + " fechado no servidor");
    }

    private static void inserir(Connection banco, String tabela, long id, Map<String, Object> valores) throws Exception {
        StringBuilder colunas = new StringBuilder("ID"), marcas = new StringBuilder("?");
        List<Object> args = new ArrayList<>();
        args.add(id);
        for (Map.Entry<String, Object> e : valores.entrySet()) {
            colunas.append(", ").append(e.getKey());
            marcas.append(", ?");
            args.add(e.getValue());
        }
        Banco.executar(banco, "INSERT INTO " + tabela + " (" + colunas + ") VALUES (" + marcas + ")", args.toArray());
    }

    private static int atualizar(Connection banco, String tabela, long id, Map<String, Object> valores) throws Exception {
        if (valores.isEmpty())
            return Banco.consultar(banco, "SELECT ID FROM " + tabela + " WHERE ID = ?", id).size();
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> e : valores.entrySet()) {
            sets.append(sets.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
            args.add(e.getValue());
        }
        args.add(id);
        return Banco.executar(banco, "UPDATE " + tabela + " SET " + sets + " WHERE ID = ?", args.toArray());
    }

    /** Total de cada item = quantidade × valor unitário; total do pedido = soma dos itens. */
    private static boolean recalcularPedido(Connection banco, long pedidoId) throws Exception {
        Banco.executar(banco, "UPDATE PEDIDO_ITEM SET VALOR_TOTAL = QUANTIDADE * VALOR_UNITARIO WHERE FK_PEDIDO = ?", pedidoId);
        return Banco.executar(banco, "UPDATE PEDIDO SET TOTAL_PEDIDO = COALESCE((SELECT SUM(VALOR_TOTAL) FROM PEDIDO_ITEM WHERE FK_PEDIDO = ?), 0) WHERE ID = ?",
                pedidoId, pedidoId) > 0;
    }

    private static Map<String, Object> linha(String tabela, long idLocal, long id, int operacao) {
        Map<String, Object> linha = new LinkedHashMap<>();
        linha.put("TABELA", tabela);
        linha.put("ID_LOCAL", idLocal);
        linha.put("ID", id);
        linha.put("OPERACAO", operacao);
        return linha;
    }
}
