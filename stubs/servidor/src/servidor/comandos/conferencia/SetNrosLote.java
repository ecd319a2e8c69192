// Replication server stand-in (test/README program, not app code): server method
// SetNrosLote({"LOTES":[...], "FK_PEDIDO_ITEM": n}): the order item's lots become the given list (lots
// left out are deleted, negative ids are new lots); the lots may not add up to more than the item.
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetNrosLote implements Comando {
    @Override
    public String getNome() {
        return "SetNrosLote";
    }

    /** Resposta: os IDs dos lotes gravados, na ordem recebida. */
    @Override
    @SuppressWarnings("unchecked")
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Map<String, Object> envio = (Map<String, Object>) parametros.get(0);
        int item = ConsultaPedidoProcesso.inteiro(envio.get("FK_PEDIDO_ITEM"));
        List<Map<String, Object>> lotes = (List<Map<String, Object>>) envio.get("LOTES");

        List<Map<String, Object>> pedidoItem = Banco.consultar(banco, "SELECT QUANTIDADE FROM PEDIDO_ITEM WHERE ID = ?", item);
        if (pedidoItem.isEmpty())
            throw new IllegalArgumentException("Item do pedido " + item + " não localizado");
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> lote : lotes) {
            if (ConsultaPedidoProcesso.inteiro(lote.get("FK_PEDIDO_ITEM")) != item)
                throw new IllegalArgumentException("Lote " + lote.get("NRO_LOTE") + " é de outro item");
            total = total.add(new BigDecimal(String.valueOf(lote.get("QUANTIDADE"))));
        }
        if (total.compareTo((BigDecimal) pedidoItem.get(0).get("QUANTIDADE")) > 0)
            throw new IllegalArgumentException("A soma dos lotes passa da quantidade do item");

        List<Object> ids = new ArrayList<>();
        StringBuilder mantidos = new StringBuilder("0");
        for (Map<String, Object> lote : lotes) {
            long id = ((Number) lote.get("ID")).longValue();
            Object[] valores = {lote.get("NRO_LOTE"), lote.get("QUANTIDADE"), ConsultaPedidoProcesso.inteiro(lote.get("FK_PRODUTO")),
                    data(lote.get("DATA_FABRICACAO")), data(lote.get("DATA_VALIDADE")), item, id};
            if (id < 0 || Banco.executar(banco, "UPDATE PRODUTO_PEDIDO_LOTE SET NRO_LOTE = ?, QUANTIDADE = ?, FK_PRODUTO = ?, DATA_FABRICACAO = ?, "
                    + "DATA_VALIDADE = ? WHERE FK_PEDIDO_ITEM = ? AND ID = ?", valores) == 0) {
                id = GerarPedidoConferencia.proximoId(banco, "PRODUTO_PEDIDO_LOTE");
                valores[6] = id;
                Banco.executar(banco, "INSERT INTO PRODUTO_PEDIDO_LOTE (NRO_LOTE, QUANTIDADE, FK_PRODUTO, DATA_FABRICACAO, DATA_VALIDADE, "
                        + "FK_PEDIDO_ITEM, ID) VALUES (?, ?, ?, ?, ?, ?, ?)", valores);
            }
            ids.add(id);
            mantidos.append(", ").append(id);
        }
        Banco.executar(banco, "DELETE FROM PRODUTO_PEDIDO_LOTE WHERE FK_PEDIDO_ITEM = ? AND ID NOT IN (" + mantidos + ")", item);
        return ids;
    }

    private static Date data(Object texto) throws Exception {
        return texto == null ? null : new Date(new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(texto)).getTime());
    }
}
