// Replication server stand-in (test/README program, not app code): server method
// GerarPedidoConferencia(pedido, conferência, usuário, tipo): opens a sale-process or delivery check
// of an order (the given one, or the order's last one of that type, or a new one with the order's
// products) and returns it with the order, for the device to store.
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;
import servidor.comandos.ReceberPedido;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GerarPedidoConferencia implements Comando {
    static final int TIPO_VENDA = 0, TIPO_ENTREGA = 1;

    @Override
    public String getNome() {
        return "GerarPedidoConferencia";
    }

    /**
     * Resposta: as tabelas do pedido (como em ReceberPedido) mais PEDIDO_CONFERENCIA (a conferência)
     * e PEDIDO_CONFERENCIA_ITEM.
     */
    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int pedido = ConsultaPedidoProcesso.inteiro(parametros.get(0));
        int conferencia = ConsultaPedidoProcesso.inteiro(parametros.get(1));
        int usuario = ConsultaPedidoProcesso.inteiro(parametros.get(2));
        int tipo = ConsultaPedidoProcesso.inteiro(parametros.get(3));

        if (conferencia == 0)
            conferencia = ultimoRegistro(banco, "SELECT MAX(ID) N FROM PEDIDO_CONFERENCIA WHERE FK_PEDIDO = ? AND TIPO = ?", pedido, tipo);
        if (conferencia == 0) {
            validarEtapa(banco, pedido, tipo == TIPO_ENTREGA ? CnsPedidoConferenciaEntrega.PROCESSO_CONFERENCIA_ENTREGA : CnsPedidoConferenciaVenda.PROCESSO_CONFERENCIA);
            conferencia = proximoId(banco, "PEDIDO_CONFERENCIA");
            Banco.executar(banco, "INSERT INTO PEDIDO_CONFERENCIA (ID, FK_PEDIDO, FK_USUARIO, DATA_HORA_INICIO, STATUS, TIPO) VALUES (?, ?, ?, ?, 0, ?)",
                    conferencia, pedido, usuario, new Timestamp(System.currentTimeMillis()), tipo);
            // um item por produto, com a soma das quantidades dos itens do pedido
            int item = proximoId(banco, "PEDIDO_CONFERENCIA_ITEM");
            for (Map<String, Object> produto : Banco.consultar(banco, "SELECT FK_PRODUTO, MIN(ID) FK_PEDIDO_ITEM, SUM(QUANTIDADE) QUANTIDADE "
                    + "FROM PEDIDO_ITEM WHERE FK_PEDIDO = ? GROUP BY FK_PRODUTO ORDER BY MIN(ID)", pedido))
                Banco.executar(banco, "INSERT INTO PEDIDO_CONFERENCIA_ITEM (ID, FK_PEDIDO_CONFERENCIA, FK_PEDIDO_ITEM, FK_PRODUTO, QUANTIDADE, "
                        + "QUANTIDADE_CONFERIDA) VALUES (?, ?, ?, ?, ?, 0)", item++, conferencia, produto.get("FK_PEDIDO_ITEM"),
                        produto.get("FK_PRODUTO"), produto.get("QUANTIDADE"));
        }

        return resposta(banco, sessao, pedido, "PEDIDO_CONFERENCIA", conferencia, "Conferência");
    }

    /**
     * As tabelas do pedido (como em ReceberPedido) mais o registro aberto (tabela) e seus itens
     * (tabela_ITEM, por FK_tabela).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> resposta(Connection banco, Sessao sessao, int pedido, String tabela, int id, String descricao) throws Exception {
        List<Map<String, Object>> registro = Banco.consultar(banco, "SELECT * FROM " + tabela + " WHERE ID = ? AND FK_PEDIDO = ?", id, pedido);
        if (registro.isEmpty())
            throw new IllegalArgumentException(descricao + " " + id + " não localizada para o pedido " + pedido);

        Map<String, Object> tabelas = (Map<String, Object>) new ReceberPedido().executar(banco, Collections.singletonList((Object) pedido), sessao);
        tabelas.put(tabela, registro);
        tabelas.put(tabela + "_ITEM", Banco.consultar(banco, "SELECT * FROM " + tabela + "_ITEM WHERE FK_" + tabela + " = ? ORDER BY ID", id));
        return tabelas;
    }

    /** Um registro novo só é aberto para um pedido (não cancelado) que está na etapa. */
    static void validarEtapa(Connection banco, int pedido, int processo) throws Exception {
        List<Map<String, Object>> linhas = Banco.consultar(banco, "SELECT PROCESSO_ATUAL, STATUS FROM PEDIDO WHERE ID = ?", pedido);
        if (linhas.isEmpty())
            throw new IllegalArgumentException("Pedido não localizado!");
        if (ConsultaPedidoProcesso.inteiro(linhas.get(0).get("STATUS")) == ConsultaPedidoProcesso.PEDIDO_CANCELADO)
            throw new IllegalArgumentException("Pedido " + pedido + " cancelado");
        if (ConsultaPedidoProcesso.inteiro(linhas.get(0).get("PROCESSO_ATUAL")) != processo)
            throw new IllegalArgumentException("Pedido " + pedido + " não está nesta etapa do processo de venda");
    }

    static int ultimoRegistro(Connection banco, String sql, Object... args) throws Exception {
        return ConsultaPedidoProcesso.inteiro(Banco.consultar(banco, sql, args).get(0).get("N"));
    }

    static int proximoId(Connection banco, String tabela) throws Exception {
        return ultimoRegistro(banco, "SELECT COALESCE(MAX(ID), 0) + 1 N FROM " + tabela);
    }
}
