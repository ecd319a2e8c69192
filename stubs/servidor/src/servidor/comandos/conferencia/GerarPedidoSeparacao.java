// Replication server stand-in (test/README program, not app code): server method
// GerarPedidoSeparacao(pedido, separação, usuário): opens a separation of an order (the given one,
// or the user's last one of the order, or a new one with the order's items) and returns it with the
// order, for the device to store.
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class GerarPedidoSeparacao implements Comando {
    @Override
    public String getNome() {
        return "GerarPedidoSeparacao";
    }

    /** Resposta: as tabelas do pedido mais PEDIDO_SEPARACAO e PEDIDO_SEPARACAO_ITEM. */
    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int pedido = ConsultaPedidoProcesso.inteiro(parametros.get(0));
        int separacao = ConsultaPedidoProcesso.inteiro(parametros.get(1));
        int usuario = ConsultaPedidoProcesso.inteiro(parametros.get(2));

        if (separacao == 0)
            separacao = GerarPedidoConferencia.ultimoRegistro(banco, "SELECT MAX(ID) N FROM PEDIDO_SEPARACAO WHERE FK_PEDIDO = ? AND FK_USUARIO = ?", pedido, usuario);
        if (separacao == 0) {
            GerarPedidoConferencia.validarEtapa(banco, pedido, CnsPedidoSeparacao.PROCESSO_SEPARACAO);
            separacao = GerarPedidoConferencia.proximoId(banco, "PEDIDO_SEPARACAO");
            Banco.executar(banco, "INSERT INTO PEDIDO_SEPARACAO (ID, FK_PEDIDO, FK_USUARIO, DATA_HORA_INICIO, STATUS) VALUES (?, ?, ?, ?, 0)",
                    separacao, pedido, usuario, new Timestamp(System.currentTimeMillis()));
            // um item por item do pedido, para os lotes ficarem ligados ao item
            int item = GerarPedidoConferencia.proximoId(banco, "PEDIDO_SEPARACAO_ITEM");
            for (Map<String, Object> pedidoItem : Banco.consultar(banco, "SELECT ID, FK_PRODUTO, QUANTIDADE FROM PEDIDO_ITEM WHERE FK_PEDIDO = ? ORDER BY ID", pedido))
                Banco.executar(banco, "INSERT INTO PEDIDO_SEPARACAO_ITEM (ID, FK_PEDIDO_SEPARACAO, FK_PEDIDO_ITEM, FK_PRODUTO, QUANTIDADE, "
                        + "QUANTIDADE_SEPARADA) VALUES (?, ?, ?, ?, ?, 0)", item++, separacao, pedidoItem.get("ID"), pedidoItem.get("FK_PRODUTO"),
                        pedidoItem.get("QUANTIDADE"));
        }

        return GerarPedidoConferencia.resposta(banco, sessao, pedido, "PEDIDO_SEPARACAO", separacao, "Separação");
    }
}
