// Replication server stand-in (test/README program, not app code): server method
// CnsPedidoChaveAcesso(chave): the order whose NF-e has this 44-digit access key (PEDIDO.CHAVE_ACESSO).
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class CnsPedidoChaveAcesso implements Comando {
    @Override
    public String getNome() {
        return "CnsPedidoChaveAcesso";
    }

    /** Resposta: o ID do pedido. */
    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        List<Map<String, Object>> linhas = Banco.consultar(banco, "SELECT ID FROM PEDIDO WHERE CHAVE_ACESSO = ?",
                ConsultaPedidoProcesso.texto(parametros.get(0)));
        if (linhas.isEmpty())
            throw new IllegalArgumentException("Pedido não localizado!");
        return linhas.get(0).get("ID");
    }
}
