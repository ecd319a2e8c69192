// Replication server stand-in (test/README program, not app code): server methods
// Impressao(pedido, impressora, vias, tipoImpressao) and ImpressaoDocAuxiliar(pedido, impressora):
// record a print job of the order's text on a server printer (table IMPRESSAO).
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class Impressao implements Comando {
    @Override
    public String getNome() {
        return "Impressao";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Object vias = parametros.get(2);
        gravar(banco, sessao, parametros.get(0), "PEDIDO", DocumentoPedido.texto(parametros.get(1)),
                vias == null ? 1 : DocumentoPedido.inteiro(vias), parametros.get(3),
                String.join("\n", DocumentoPedido.carregar(banco, parametros.get(0)).texto("PEDIDO DE VENDA")));
        return null;
    }

    /** Grava o trabalho; a impressora tem de existir no servidor. */
    static void gravar(Connection banco, Sessao sessao, Object pedido, String tipo, String impressora, int vias, Object tipoImpressao,
                       String conteudo) throws Exception {
        if (Banco.consultar(banco, "SELECT NOME FROM IMPRESSORA WHERE NOME = ?", impressora).isEmpty())
            throw new IllegalArgumentException("Impressora " + impressora + " não cadastrada");
        Banco.executar(banco, "INSERT INTO IMPRESSAO (ID, FK_PEDIDO, TIPO, IMPRESSORA, NRO_VIAS, TIPO_IMPRESSAO, CONTEUDO, DISPOSITIVO) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", DocumentoPedido.proximoId(banco, "IMPRESSAO"), pedido, tipo, impressora,
                Math.max(1, vias), tipoImpressao, conteudo, sessao.dispositivo);
    }

    public static class DocAuxiliar implements Comando {
        @Override
        public String getNome() {
            return "ImpressaoDocAuxiliar";
        }

        @Override
        public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
            DocumentoPedido documento = DocumentoPedido.carregar(banco, parametros.get(0));
            List<String> texto = documento.texto("DOCUMENTO AUXILIAR DE VENDA");
            texto.add("NÃO É DOCUMENTO FISCAL");
            gravar(banco, sessao, parametros.get(0), "DOC_AUXILIAR", DocumentoPedido.texto(parametros.get(1)), 1, null, String.join("\n", texto));
            return null;
        }
    }
}
