// Replication server stand-in (test/README program, not app code): server method GetNfeXml(pedido,
// tipo): the XML of the order's fiscal document of TiposComum.NfeXmlTipo tipo (NF-e family or SAT,
// issued or cancelled; the cancelled SAT gives its cancellation XML).
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class GetNfeXml implements Comando {
    private static final String[] DESCRICAO = {"NF-e", "NF-e cancelada", "CF-e-SAT", "CF-e-SAT cancelado"};

    @Override
    public String getNome() {
        return "GetNfeXml";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int tipo = DocumentoPedido.inteiro(parametros.get(1));
        boolean sat = tipo >= 2, cancelado = tipo % 2 == 1;
        List<Map<String, Object>> notas = Banco.consultar(banco, "SELECT XML, XML_CANCELAMENTO FROM NOTA_FISCAL WHERE FK_PEDIDO = ? AND STATUS = ? AND "
                + (sat ? "MODELO = 2" : "MODELO IN (0, 1)") + " ORDER BY ID DESC", parametros.get(0), cancelado ? 1 : 0);
        if (notas.isEmpty())
            throw new IllegalArgumentException("Pedido " + parametros.get(0) + " não tem " + DESCRICAO[tipo]);
        return notas.get(0).get(sat && cancelado ? "XML_CANCELAMENTO" : "XML");
    }
}
