// Replication server stand-in (test/README program, not app code): server method
// RetornaDadosEntregas: the carrier shipping data of the orders of a dispatch batch.
package servidor.comandos.entrega;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RetornaDadosEntregas implements Comando {
    @Override
    public String getNome() {
        return "RetornaDadosEntregas";
    }

    /**
     * Parâmetro: ids dos pedidos. Resposta: um objeto por pedido {ID, FK_TRANSPORTADORA, DATA_PREVISAO,
     * NRO_ENVIO, EDITAVEL}; editável enquanto ainda não foi enviado. Pedido sem entrega por
     * transportadora é erro.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        List<Map<String, Object>> entregas = new ArrayList<>();
        for (Object item : (List<Object>) parametros.get(0)) {
            int id = EntregaSql.inteiro(item);
            List<Map<String, Object>> linhas = Banco.consultar(banco, "SELECT CE.FK_PEDIDO ID, CE.FK_TRANSPORTADORA, CE.DATA_PREVISAO, "
                    + "CE.NRO_ENVIO, CE.STATUS, CE.FK_SYS_CONTROLE_ENTREGA_TIPO FROM PEDIDO_CONTROLE_ENTREGA CE WHERE CE.FK_PEDIDO = ?", id);
            if (linhas.isEmpty() || EntregaSql.inteiro(linhas.get(0).get("FK_SYS_CONTROLE_ENTREGA_TIPO")) != EntregaSql.TRANSPORTADORA)
                throw new IllegalArgumentException("Pedido " + id + " não é entregue por transportadora");
            Map<String, Object> entrega = linhas.get(0);
            entrega.put("EDITAVEL", EntregaSql.inteiro(entrega.remove("STATUS")) == EntregaSql.SEM_ENTREGA);
            entrega.remove("FK_SYS_CONTROLE_ENTREGA_TIPO");
            entregas.add(entrega);
        }
        return entregas;
    }
}
