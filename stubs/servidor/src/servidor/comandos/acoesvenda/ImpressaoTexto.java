// Replication server stand-in (test/README program, not app code): server method
// ImpressaoTexto(pedido, layout): the order document as a PDF, {ARQUIVO, CONTEUDO (base64)}.
// Layout 0 is the server's standard order layout, the only one the stand-in has.
package servidor.comandos.acoesvenda;

import servidor.Comando;

import java.sql.Connection;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImpressaoTexto implements Comando {
    @Override
    public String getNome() {
        return "ImpressaoTexto";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int layout = DocumentoPedido.inteiro(parametros.get(1));
        if (layout != 0)
            throw new IllegalArgumentException("Layout de impressão " + layout + " não encontrado");
        DocumentoPedido documento = DocumentoPedido.carregar(banco, parametros.get(0));
        Map<String, Object> arquivo = new LinkedHashMap<>();
        arquivo.put("ARQUIVO", "pedido_" + documento.getNroPedido().replaceAll("\\W", "_") + ".pdf");
        arquivo.put("CONTEUDO", Base64.getEncoder().encodeToString(DocumentoPedido.pdf(documento.texto("PEDIDO DE VENDA"))));
        return arquivo;
    }
}
