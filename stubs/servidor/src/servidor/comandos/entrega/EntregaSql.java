// Replication server stand-in (test/README program, not app code): what the delivery methods share:
// the order row of the delivery lists and the rule of which delivery status is still pending.
package servidor.comandos.entrega;

import servidor.Banco;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Tipos (TiposPedido.TipoEntregaTipo) e status (TiposPedido.PedidoEntregaStatus) pelos ordinais que o
 * aparelho manda. Pendente de envio: SEM_ENTREGA. Pendente de entrega: na retira SEM_ENTREGA (não há
 * envio); na entrega própria e na transportadora, já enviado e ainda não entregue.
 */
final class EntregaSql {
    static final int RETIRA = 0, TRANSPORTADORA = 2;
    static final int SEM_ENTREGA = 0, ENTREGUE = 2, ENVIADO = 3;
    static final String PENDENTE_ENVIO = "(0)", PENDENTE_ENTREGA = "(1, 3, 4, 5)";
    static final int PEDIDO_CANCELADO = 4;

    /** Colunas das listas (nomes que o aparelho lê) e as usadas nas conferências (TIPO_ENTREGA, STATUS_PEDIDO, FK_EMPRESA). */
    static final String SELECT = "SELECT P.ID, C.FANTASIA LKP_CLIENTE, P.NRO_PEDIDO, P.DATA_EMISSAO, E.FANTASIA LKP_EMPRESA, "
            + "P.TOTAL_PEDIDO, T.DESCRICAO LKP_SYS_CONTROLE_ENTREGA_TIPO, COALESCE(P.ORIGEM, 0) ORIGEM, CE.STATUS, "
            + "COALESCE(P.PRIORIDADE_ENTREGA, 0) PRIORIDADE_ENTREGA, CE.FK_SYS_CONTROLE_ENTREGA_TIPO TIPO_ENTREGA, "
            + "P.STATUS STATUS_PEDIDO, P.FK_EMPRESA "
            + "FROM PEDIDO P INNER JOIN PEDIDO_CONTROLE_ENTREGA CE ON (CE.FK_PEDIDO = P.ID) "
            + "LEFT JOIN CADASTRO C ON (C.ID = P.FK_CADASTRO) LEFT JOIN CADASTRO E ON (E.ID = P.FK_EMPRESA) "
            + "LEFT JOIN SYS_CONTROLE_ENTREGA_TIPO T ON (T.ID = CE.FK_SYS_CONTROLE_ENTREGA_TIPO)";

    private EntregaSql() {
    }

    /** Status (lista SQL) em que o pedido ainda pode ser enviado (enviando) ou entregue. */
    static String pendentes(int tipo, boolean enviando) {
        return enviando || tipo == RETIRA ? PENDENTE_ENVIO : PENDENTE_ENTREGA;
    }

    static boolean pendente(int tipo, boolean enviando, int status) {
        if (enviando || tipo == RETIRA)
            return status == SEM_ENTREGA;
        return status == 1 || status == ENVIADO || status == 4 || status == 5;
    }

    /** A linha do pedido com o seu controle de entrega; null se o pedido não tiver controle de entrega. */
    static Map<String, Object> pedido(Connection banco, int id) throws Exception {
        List<Map<String, Object>> linhas = Banco.consultar(banco, SELECT + " WHERE P.ID = ?", id);
        return linhas.isEmpty() ? null : linhas.get(0);
    }

    /**
     * Por que o pedido não pode seguir (null = pode): outra empresa (0 = qualquer), cancelado, outro
     * tipo de entrega ou fora do status pendente.
     */
    static String recusa(Map<String, Object> pedido, int tipo, int empresa, boolean enviando) {
        if (empresa != 0 && inteiro(pedido.get("FK_EMPRESA")) != empresa)
            return "é de outra empresa";
        if (inteiro(pedido.get("STATUS_PEDIDO")) == PEDIDO_CANCELADO)
            return "está cancelado";
        if (inteiro(pedido.get("TIPO_ENTREGA")) != tipo)
            return "não é deste tipo de entrega";
        if (!pendente(tipo, enviando, inteiro(pedido.get("STATUS"))))
            return "não está pendente de " + (enviando ? "envio" : "entrega");
        return null;
    }

    static int inteiro(Object valor) {
        return valor == null ? 0 : valor instanceof Number ? ((Number) valor).intValue() : Integer.parseInt(String.valueOf(valor).trim());
    }

    static String texto(Object valor) {
        return valor == null ? "" : String.valueOf(valor).trim();
    }
}
