// Replication server stand-in (test/README program, not app code): server method
// GetNrosLote(produto, item do pedido): the lots of an order item, every value as text and the dates
// as dd/MM/yyyy (the app reads each field with getString and parses it).
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetNrosLote implements Comando {
    @Override
    public String getNome() {
        return "GetNrosLote";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        List<Map<String, Object>> lotes = new ArrayList<>();
        for (Map<String, Object> linha : Banco.consultar(banco, "SELECT ID, NRO_LOTE, FK_PRODUTO, FK_PEDIDO_ITEM, QUANTIDADE, "
                        + "FORMATDATETIME(DATA_FABRICACAO, 'dd/MM/yyyy') DATA_FABRICACAO, FORMATDATETIME(DATA_VALIDADE, 'dd/MM/yyyy') DATA_VALIDADE "
                        + "FROM PRODUTO_PEDIDO_LOTE WHERE FK_PRODUTO = ? AND FK_PEDIDO_ITEM = ? ORDER BY ID",
                ConsultaPedidoProcesso.inteiro(parametros.get(0)), ConsultaPedidoProcesso.inteiro(parametros.get(1)))) {
            Map<String, Object> lote = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : linha.entrySet())
                // datas vazias ficam fora do registro
                if (e.getValue() != null)
                    lote.put(e.getKey(), e.getValue() instanceof BigDecimal ? ((BigDecimal) e.getValue()).stripTrailingZeros().toPlainString()
                            : String.valueOf(e.getValue()));
            lotes.add(lote);
        }
        return lotes;
    }
}
