// Replication server stand-in (test/README program, not app code): server method ReceberFicha(empresa,
// usuario, cliente, tipoPedido, vendedor, vendedorExterno, ficha): the open order (STATUS DIGITACAO or
// ABERTO) of the ficha number at the company; without one, a new ABERTO order of origin FUTURA_MOBILE
// is created for the ficha with the given defaults (0 = none) and logged in PEDIDO_LOG. Answer as
// ReceberPedido: {"PEDIDO":[row], "PEDIDO_ITEM":[rows], …}.
package servidor.comandos.venda;

import servidor.Banco;
import servidor.Comando;
import servidor.comandos.ReceberPedido;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReceberFicha implements Comando {
    private static final int DIGITACAO = 0, ABERTO = 1, ORIGEM_FUTURA_MOBILE = 1;

    @Override
    public String getNome() {
        return "ReceberFicha";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Long empresa = id(parametros.get(0));
        Long usuario = id(parametros.get(1));
        String ficha = parametros.get(6) == null ? "" : String.valueOf(parametros.get(6)).trim();
        if (ficha.isEmpty())
            throw new IllegalArgumentException("Número da ficha não informado");
        if (empresa == null || Banco.consultar(banco, "SELECT ID FROM CADASTRO WHERE ID = ? AND CHK_EMPRESA = 1", empresa).isEmpty())
            throw new IllegalArgumentException("Empresa " + parametros.get(0) + " não localizada");

        List<Map<String, Object>> abertos = Banco.consultar(banco,
                "SELECT ID FROM PEDIDO WHERE FK_EMPRESA = ? AND NRO_FICHA = ? AND STATUS IN (?, ?) ORDER BY ID DESC",
                empresa, ficha, DIGITACAO, ABERTO);
        long pedido;
        if (!abertos.isEmpty()) {
            pedido = ((Number) abertos.get(0).get("ID")).longValue();
        } else {
            pedido = proximoId(banco, "PEDIDO");
            Banco.executar(banco, "INSERT INTO PEDIDO (ID, NRO_PEDIDO, FK_EMPRESA, FK_CADASTRO, FK_TIPO_PEDIDO, FK_VENDEDOR, FK_VENDEDOR_EXTERNO, "
                            + "DATA_EMISSAO, TOTAL_PEDIDO, STATUS, ORIGEM, PROCESSO_ATUAL, NRO_FICHA) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 0, ?, ?, 0, ?)",
                    pedido, String.valueOf(pedido), empresa, id(parametros.get(2)), id(parametros.get(3)), id(parametros.get(4)), id(parametros.get(5)),
                    ABERTO, ORIGEM_FUTURA_MOBILE, ficha);
            Banco.executar(banco, "INSERT INTO PEDIDO_LOG (ID, FK_PEDIDO, DATA_HORA, FK_USUARIO, DESCRICAO) VALUES (?, ?, CURRENT_TIMESTAMP, ?, ?)",
                    proximoId(banco, "PEDIDO_LOG"), pedido, usuario, "Pedido aberto pela ficha " + ficha);
        }
        return new ReceberPedido().executar(banco, Collections.<Object>singletonList(pedido), sessao);
    }

    /** Número do aparelho: 0 ou vazio = sem valor. */
    private static Long id(Object valor) {
        return valor instanceof Number && ((Number) valor).longValue() != 0 ? ((Number) valor).longValue() : null;
    }

    private static long proximoId(Connection banco, String tabela) throws Exception {
        return ((Number) Banco.consultar(banco, "SELECT COALESCE(MAX(ID), 0) + 1 N FROM " + tabela).get(0).get("N")).longValue();
    }
}
