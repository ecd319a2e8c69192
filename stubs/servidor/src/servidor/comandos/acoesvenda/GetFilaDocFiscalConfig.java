// Replication server stand-in (test/README program, not app code): server method
// GetFilaDocFiscalConfig(pedido): the fiscal queues [{ID, DESCRICAO}] of the order's company; when
// the order has an issued document, only the queues of that document's model.
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;

public class GetFilaDocFiscalConfig implements Comando {
    @Override
    public String getNome() {
        return "GetFilaDocFiscalConfig";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Object pedido = parametros.get(0);
        return Banco.consultar(banco, "SELECT C.ID, C.DESCRICAO FROM FILA_DOC_FISCAL_CONFIG C JOIN PEDIDO P ON P.FK_EMPRESA = C.FK_EMPRESA "
                + "WHERE P.ID = ? AND (NOT EXISTS (SELECT 1 FROM NOTA_FISCAL N WHERE N.FK_PEDIDO = P.ID AND N.STATUS = 0) "
                + "OR C.MODELO IN (SELECT N.MODELO FROM NOTA_FISCAL N WHERE N.FK_PEDIDO = P.ID AND N.STATUS = 0)) ORDER BY C.ID", pedido);
    }
}
