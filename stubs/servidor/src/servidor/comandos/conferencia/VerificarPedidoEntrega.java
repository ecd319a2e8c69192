// Replication server stand-in (test/README program, not app code): server method
// VerificarPedidoEntrega(pedido, tipo de entrega, empresa, enviando): checks that a scanned order can
// be dispatched / delivered / picked up now, by its delivery control (PEDIDO_CONTROLE_ENTREGA).
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class VerificarPedidoEntrega implements Comando {
    static final int RETIRA = 0;
    static final int SEM_ENTREGA = 0;

    @Override
    public String getNome() {
        return "VerificarPedidoEntrega";
    }

    /**
     * Pendente: enviando ou retira → STATUS SEM_ENTREGA; entrega própria/transportadora já enviada →
     * STATUS ENVIADO, PARCIAL_ENVIADO, PARCIAL_ENTREGUE ou AGUARDANDO_COLETA. Resposta: o ID do pedido.
     */
    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int pedido = ConsultaPedidoProcesso.inteiro(parametros.get(0));
        int tipo = ConsultaPedidoProcesso.inteiro(parametros.get(1));
        int empresa = ConsultaPedidoProcesso.inteiro(parametros.get(2));
        boolean enviando = Boolean.TRUE.equals(parametros.get(3));

        List<Map<String, Object>> linhas = Banco.consultar(banco, "SELECT P.ID, P.FK_EMPRESA, P.STATUS, CE.FK_SYS_CONTROLE_ENTREGA_TIPO TIPO, "
                + "CE.STATUS STATUS_ENTREGA FROM PEDIDO P LEFT JOIN PEDIDO_CONTROLE_ENTREGA CE ON (CE.FK_PEDIDO = P.ID) WHERE P.ID = ?", pedido);
        if (linhas.isEmpty())
            throw new IllegalArgumentException("Pedido não localizado!");
        Map<String, Object> linha = linhas.get(0);
        if (empresa != 0 && ConsultaPedidoProcesso.inteiro(linha.get("FK_EMPRESA")) != empresa)
            throw new IllegalArgumentException("Pedido " + pedido + " é de outra empresa");
        if (ConsultaPedidoProcesso.inteiro(linha.get("STATUS")) == ConsultaPedidoProcesso.PEDIDO_CANCELADO)
            throw new IllegalArgumentException("Pedido " + pedido + " cancelado");
        if (linha.get("TIPO") == null || ConsultaPedidoProcesso.inteiro(linha.get("TIPO")) != tipo)
            throw new IllegalArgumentException("Pedido " + pedido + " não é deste tipo de entrega");

        int status = ConsultaPedidoProcesso.inteiro(linha.get("STATUS_ENTREGA"));
        boolean pendente = enviando || tipo == RETIRA ? status == SEM_ENTREGA : status == 3 || status == 4 || status == 1 || status == 5;
        if (!pendente)
            throw new IllegalArgumentException("Pedido " + pedido + " não está pendente de " + (enviando ? "envio" : "entrega"));
        return linha.get("ID");
    }
}
