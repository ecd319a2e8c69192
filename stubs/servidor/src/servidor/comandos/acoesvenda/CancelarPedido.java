// Replication server stand-in (test/README program, not app code): server method
// CancelarPedido(pedido, operacao, justificativa, filaConfig, imprimirServidor), operacao =
// PedidoCancelamento.Operacao: 0 cancels the order (and its issued NFC-e/SAT: the SAT gets its
// cancellation coupon, printed on the queue's printer when asked), 1 cancels the settlement (payments
// removed, order open again). Answer: the fiscal cancellation message, or null.
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CancelarPedido implements Comando {
    @Override
    public String getNome() {
        return "CancelarPedido";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Object pedidoId = parametros.get(0);
        DocumentoPedido documento = DocumentoPedido.carregar(banco, pedidoId);
        if (DocumentoPedido.inteiro(parametros.get(1)) == 1) {
            if (documento.getStatus() != DocumentoPedido.BAIXADO)
                throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " não está baixado");
            Banco.executar(banco, "DELETE FROM PEDIDO_PGTO WHERE FK_PEDIDO = ?", pedidoId);
            Banco.executar(banco, "UPDATE PEDIDO SET STATUS = ?, DATA_BAIXA = NULL WHERE ID = ?", DocumentoPedido.ABERTO, pedidoId);
            DocumentoPedido.log(banco, pedidoId, "Baixa cancelada");
            return null;
        }

        if (documento.getStatus() == DocumentoPedido.CANCELADO)
            throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " já está cancelado");
        String mensagem = null;
        List<Map<String, Object>> notas = Banco.consultar(banco, "SELECT * FROM NOTA_FISCAL WHERE FK_PEDIDO = ? AND STATUS = 0", pedidoId);
        if (!notas.isEmpty())
            mensagem = cancelarNota(banco, sessao, documento, notas.get(0), parametros);
        Banco.executar(banco, "UPDATE PEDIDO SET STATUS = ? WHERE ID = ?", DocumentoPedido.CANCELADO, pedidoId);
        DocumentoPedido.log(banco, pedidoId, "Pedido cancelado");
        return mensagem;
    }

    private static String cancelarNota(Connection banco, Sessao sessao, DocumentoPedido documento, Map<String, Object> nota, List<Object> parametros)
            throws Exception {
        String justificativa = DocumentoPedido.texto(parametros.get(2));
        if (justificativa.length() < 15)
            throw new IllegalArgumentException("A justificativa do cancelamento precisa de ao menos 15 caracteres");
        if (parametros.get(3) == null)
            throw new IllegalArgumentException("Informe a fila de documento fiscal do cancelamento");
        Map<String, Object> config = GerarNota.config(banco, parametros.get(3));
        int modelo = DocumentoPedido.inteiro(nota.get("MODELO"));
        if (DocumentoPedido.inteiro(config.get("MODELO")) != modelo || !config.get("FK_EMPRESA").equals(documento.pedido.get("FK_EMPRESA")))
            throw new IllegalArgumentException("A fila " + config.get("DESCRICAO") + " não cancela este documento");

        Date data = new Date();
        String xmlCancelamento = null;
        // Only a SAT note gets a cancellation XML and coupon here. A note of any other model is
        // just marked cancelled with XML_CANCELAMENTO null, and no cancellation event is
        // transmitted, whereas the NFC-e standard needs an authorized cancellation event to cancel
        // a note.
        if (modelo == DocumentoPedido.MODELO_SAT) {
            int numero = DocumentoPedido.inteiro(config.get("ULTIMO_NUMERO")) + 1;
            Banco.executar(banco, "UPDATE FILA_DOC_FISCAL_CONFIG SET ULTIMO_NUMERO = ? WHERE ID = ?", numero, config.get("ID"));
            String chave = DocumentoPedido.chave(documento.empresa, data, 59, DocumentoPedido.zeros(DocumentoPedido.inteiro(config.get("SERIE")), 9),
                    DocumentoPedido.zeros(numero, 6), DocumentoPedido.zeros(((Number) nota.get("ID")).longValue() % 1000000, 6));
            xmlCancelamento = documento.xmlSATCancelamento(config, nota, chave, numero, data);
            if (Boolean.TRUE.equals(parametros.get(4)))
                Impressao.gravar(banco, sessao, documento.pedido.get("ID"), "SAT_CANCELAMENTO", DocumentoPedido.texto(config.get("IMPRESSORA")), 1, 0,
                        xmlCancelamento);
        }
        Banco.executar(banco, "UPDATE NOTA_FISCAL SET STATUS = 1, JUSTIFICATIVA = ?, DATA_CANCELAMENTO = ?, XML_CANCELAMENTO = ? WHERE ID = ?",
                justificativa, new Timestamp(data.getTime()), xmlCancelamento, nota.get("ID"));
        return GerarNota.nomeModelo(modelo) + " nº " + nota.get("NUMERO") + " série " + nota.get("SERIE") + " cancelada";
    }
}
