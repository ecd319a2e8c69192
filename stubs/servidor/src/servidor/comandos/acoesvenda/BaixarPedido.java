// Replication server stand-in (test/README program, not app code): server method
// BaixarPedido(pedido, tipoPgto): settles an open order, paid in full with the given
// TiposComum.TipoPgto (PEDIDO_PGTO), status BAIXADO and settle date.
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class BaixarPedido implements Comando {
    @Override
    public String getNome() {
        return "BaixarPedido";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Object pedidoId = parametros.get(0);
        int tipoPgto = DocumentoPedido.inteiro(parametros.get(1));
        DocumentoPedido documento = DocumentoPedido.carregar(banco, pedidoId);
        if (documento.getStatus() != DocumentoPedido.ABERTO)
            throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " não está em aberto");
        Banco.executar(banco, "INSERT INTO PEDIDO_PGTO (ID, FK_PEDIDO, TIPO_PGTO, VALOR) VALUES (?, ?, ?, ?)",
                DocumentoPedido.proximoId(banco, "PEDIDO_PGTO"), pedidoId, tipoPgto, DocumentoPedido.decimal(documento.pedido.get("TOTAL_PEDIDO")));
        Banco.executar(banco, "UPDATE PEDIDO SET STATUS = ?, DATA_BAIXA = CURRENT_TIMESTAMP WHERE ID = ?", DocumentoPedido.BAIXADO, pedidoId);
        DocumentoPedido.log(banco, pedidoId, "Pedido baixado");
        return null;
    }
}
