// Replication server stand-in (test/README program, not app code): server method
// GerarNota(pedido, modelo, somenteGerar, reimprimir, filaConfig): builds the NFC-e or CF-e-SAT of a
// settled order from the data the server holds (numbered in its fiscal queue, FILA_DOC_FISCAL_CONFIG),
// marks the order FATURADO, and unless somenteGerar records the print job on the queue's printer.
// reimprimir hands back the order's last document of that model instead. Answer {MENSAGEM, XML}.
// Nothing is transmitted to any tax authority.
package servidor.comandos.acoesvenda;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GerarNota implements Comando {
    @Override
    public String getNome() {
        return "GerarNota";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        Object pedidoId = parametros.get(0);
        int modelo = DocumentoPedido.inteiro(parametros.get(1));
        boolean somenteGerar = Boolean.TRUE.equals(parametros.get(2)), reimprimir = Boolean.TRUE.equals(parametros.get(3));
        if (modelo != DocumentoPedido.MODELO_NFCE && modelo != DocumentoPedido.MODELO_SAT)
            throw new IllegalArgumentException("O servidor só gera NFC-e e SAT");
        String nome = nomeModelo(modelo);
        DocumentoPedido documento = DocumentoPedido.carregar(banco, pedidoId);

        Map<String, Object> nota, config;
        String mensagem;
        if (reimprimir) {
            List<Map<String, Object>> notas = Banco.consultar(banco, "SELECT * FROM NOTA_FISCAL WHERE FK_PEDIDO = ? AND MODELO = ? ORDER BY ID DESC",
                    pedidoId, modelo);
            if (notas.isEmpty())
                throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " não tem " + nome + " para reimprimir");
            nota = notas.get(0);
            config = config(banco, nota.get("FK_FILA_DOC_FISCAL_CONFIG"));
            mensagem = nome + " nº " + nota.get("NUMERO") + " série " + nota.get("SERIE") + " reimpressa";
        } else {
            if (documento.getStatus() == DocumentoPedido.CANCELADO)
                throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " cancelado");
            List<Map<String, Object>> ativa = Banco.consultar(banco, "SELECT MODELO, NUMERO FROM NOTA_FISCAL WHERE FK_PEDIDO = ? AND STATUS = 0", pedidoId);
            if (!ativa.isEmpty())
                throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " já tem " + nomeModelo(DocumentoPedido.inteiro(ativa.get(0).get("MODELO")))
                        + " nº " + ativa.get(0).get("NUMERO") + "; use a reimpressão");
            if (documento.getStatus() != DocumentoPedido.BAIXADO)
                throw new IllegalArgumentException("Pedido " + documento.getNroPedido() + " não está baixado");
            config = parametros.size() > 4 && parametros.get(4) != null ? config(banco, parametros.get(4))
                    : configPadrao(banco, documento.pedido.get("FK_EMPRESA"), modelo);
            if (DocumentoPedido.inteiro(config.get("MODELO")) != modelo || !config.get("FK_EMPRESA").equals(documento.pedido.get("FK_EMPRESA")))
                throw new IllegalArgumentException("A fila " + config.get("DESCRICAO") + " não emite " + nome + " da empresa do pedido");
            nota = gerar(banco, documento, config, modelo);
            mensagem = nome + " nº " + nota.get("NUMERO") + " série " + nota.get("SERIE") + " gerada"
                    + (DocumentoPedido.inteiro(config.get("TP_AMB")) == 2 ? " em homologação (sem valor fiscal)" : "");
        }
        if (!somenteGerar)
            Impressao.gravar(banco, sessao, pedidoId, modelo == DocumentoPedido.MODELO_SAT ? "SAT" : "NFCE",
                    DocumentoPedido.texto(config.get("IMPRESSORA")), 1, 0, DocumentoPedido.texto(nota.get("XML")));

        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("MENSAGEM", mensagem);
        resposta.put("XML", nota.get("XML"));
        return resposta;
    }

    private static Map<String, Object> gerar(Connection banco, DocumentoPedido documento, Map<String, Object> config, int modelo) throws Exception {
        int numero = DocumentoPedido.inteiro(config.get("ULTIMO_NUMERO")) + 1;
        Banco.executar(banco, "UPDATE FILA_DOC_FISCAL_CONFIG SET ULTIMO_NUMERO = ? WHERE ID = ?", numero, config.get("ID"));
        long pedidoId = ((Number) documento.pedido.get("ID")).longValue();
        Date data = new Date();
        String chave, xml;
        if (modelo == DocumentoPedido.MODELO_SAT) {
            chave = DocumentoPedido.chave(documento.empresa, data, 59, DocumentoPedido.zeros(DocumentoPedido.inteiro(config.get("SERIE")), 9),
                    DocumentoPedido.zeros(numero, 6), DocumentoPedido.zeros(pedidoId % 1000000, 6));
            xml = documento.xmlSAT(config, chave, numero, data);
        } else {
            chave = DocumentoPedido.chave(documento.empresa, data, 65, DocumentoPedido.zeros(DocumentoPedido.inteiro(config.get("SERIE")), 3),
                    DocumentoPedido.zeros(numero, 9), "1" + DocumentoPedido.zeros(pedidoId % 100000000, 8));
            xml = documento.xmlNFCe(config, chave, numero, data);
        }
        long id = DocumentoPedido.proximoId(banco, "NOTA_FISCAL");
        Banco.executar(banco, "INSERT INTO NOTA_FISCAL (ID, FK_PEDIDO, FK_FILA_DOC_FISCAL_CONFIG, MODELO, NUMERO, SERIE, CHAVE, STATUS, DATA_EMISSAO, XML) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?, ?)", id, pedidoId, config.get("ID"), modelo, numero, config.get("SERIE"), chave,
                new java.sql.Timestamp(data.getTime()), xml);
        Banco.executar(banco, "UPDATE PEDIDO SET STATUS = ?, CHAVE_ACESSO = ? WHERE ID = ?", DocumentoPedido.FATURADO, chave, pedidoId);
        DocumentoPedido.log(banco, pedidoId, nomeModelo(modelo) + " nº " + numero + " gerada");
        return Banco.consultar(banco, "SELECT * FROM NOTA_FISCAL WHERE ID = ?", id).get(0);
    }

    static Map<String, Object> config(Connection banco, Object id) throws Exception {
        List<Map<String, Object>> c = Banco.consultar(banco, "SELECT * FROM FILA_DOC_FISCAL_CONFIG WHERE ID = ?", id);
        if (c.isEmpty())
            throw new IllegalArgumentException("Fila de documento fiscal " + id + " não encontrada");
        return c.get(0);
    }

    private static Map<String, Object> configPadrao(Connection banco, Object empresa, int modelo) throws Exception {
        List<Map<String, Object>> c = Banco.consultar(banco, "SELECT * FROM FILA_DOC_FISCAL_CONFIG WHERE FK_EMPRESA = ? AND MODELO = ? ORDER BY ID",
                empresa, modelo);
        if (c.isEmpty())
            throw new IllegalArgumentException("Nenhuma fila de " + nomeModelo(modelo) + " para a empresa " + empresa);
        return c.get(0);
    }

    static String nomeModelo(int modelo) {
        return modelo == DocumentoPedido.MODELO_SAT ? "CF-e-SAT" : modelo == DocumentoPedido.MODELO_NFCE ? "NFC-e" : "NF-e";
    }
}
