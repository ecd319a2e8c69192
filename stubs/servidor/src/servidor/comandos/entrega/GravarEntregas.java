// Replication server stand-in (test/README program, not app code): server method GravarEntregas:
// records that orders left for delivery (ENVIADO) or were delivered / picked up (ENTREGUE).
package servidor.comandos.entrega;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class GravarEntregas implements Comando {
    @Override
    public String getNome() {
        return "GravarEntregas";
    }

    /**
     * Parâmetros: tipo de entrega, novo status (ENVIADO ou ENTREGUE), pedidos [{ID, e no envio por
     * transportadora FK_TRANSPORTADORA, DATA_PREVISAO "yyyy-MM-dd", NRO_ENVIO; na entrega ASSINATURA}].
     * Cada pedido tem de ser do tipo e estar pendente (de envio para ENVIADO, de entrega para
     * ENTREGUE); o envio por transportadora exige a transportadora. Um pedido recusado desfaz todos.
     * Cada mudança fica anotada em PEDIDO_ENTREGA. Resposta: quantos pedidos foram gravados.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int tipo = EntregaSql.inteiro(parametros.get(0));
        int status = EntregaSql.inteiro(parametros.get(1));
        boolean enviando = status == EntregaSql.ENVIADO;
        if (!enviando && status != EntregaSql.ENTREGUE || enviando && tipo == EntregaSql.RETIRA)
            throw new IllegalArgumentException("Status de entrega não aceito");

        List<Map<String, Object>> entregas = (List<Map<String, Object>>) parametros.get(2);
        Timestamp agora = new Timestamp(System.currentTimeMillis());
        for (Map<String, Object> entrega : entregas) {
            int id = EntregaSql.inteiro(entrega.get("ID"));
            Map<String, Object> pedido = EntregaSql.pedido(banco, id);
            if (pedido == null)
                throw new IllegalArgumentException("Pedido " + id + " não localizado");
            String recusa = EntregaSql.recusa(pedido, tipo, 0, enviando);
            if (recusa != null)
                throw new IllegalArgumentException("Pedido " + pedido.get("NRO_PEDIDO") + " " + recusa);

            Map<String, Object> controle = Banco.consultar(banco, "SELECT FK_TRANSPORTADORA, DATA_PREVISAO, NRO_ENVIO "
                    + "FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = ?", id).get(0);
            if (enviando && tipo == EntregaSql.TRANSPORTADORA) {
                for (String campo : new String[]{"FK_TRANSPORTADORA", "DATA_PREVISAO", "NRO_ENVIO"})
                    if (entrega.containsKey(campo))
                        controle.put(campo, entrega.get(campo));
                Object transportadora = controle.get("FK_TRANSPORTADORA");
                if (transportadora == null)
                    throw new IllegalArgumentException("Informe a transportadora do pedido " + pedido.get("NRO_PEDIDO"));
                if (Banco.consultar(banco, "SELECT ID FROM CADASTRO WHERE ID = ? AND CHK_TRANSPORTADORA = 1",
                        EntregaSql.inteiro(transportadora)).isEmpty())
                    throw new IllegalArgumentException("Transportadora " + transportadora + " não encontrada");
            }
            Object previsao = controle.get("DATA_PREVISAO");

            Banco.executar(banco, "UPDATE PEDIDO_CONTROLE_ENTREGA SET STATUS = ?, FK_TRANSPORTADORA = ?, DATA_PREVISAO = ?, NRO_ENVIO = ?, "
                            + (enviando ? "DATA_ENVIO" : "DATA_ENTREGA") + " = ?, USUARIO_ENTREGA = ?, ASSINATURA = COALESCE(?, ASSINATURA) "
                            + "WHERE FK_PEDIDO = ?", status, controle.get("FK_TRANSPORTADORA"),
                    previsao == null ? null : Date.valueOf(String.valueOf(previsao).substring(0, 10)), controle.get("NRO_ENVIO"),
                    agora, sessao.usuario, entrega.get("ASSINATURA"), id);
            Banco.executar(banco, "INSERT INTO PEDIDO_ENTREGA (ID, FK_PEDIDO, FK_TRANSPORTADORA, TIPO_ENTREGA, STATUS, DATA_HORA) "
                            + "SELECT COALESCE(MAX(ID), 0) + 1, ?, ?, ?, ?, ? FROM PEDIDO_ENTREGA",
                    id, controle.get("FK_TRANSPORTADORA"), tipo, status, agora);
        }
        return entregas.size();
    }
}
