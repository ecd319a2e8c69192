// Replication server stand-in (test/README program, not app code): the documents that the server
// builds from an order it holds: the order text (print jobs and the shared PDF) and the NFC-e / CF-e-SAT
// XML (and the SAT cancellation XML) with the standard tag names. Nothing is sent to any tax authority:
// the documents carry TP_AMB of their queue (2 = homologação) and no authorization protocol.
package servidor.comandos.acoesvenda;

import servidor.Banco;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DocumentoPedido {
    static final int COLUNAS = 48;
    /** TiposComum.PedidoStatus */
    static final int ABERTO = 1, BAIXADO = 2, FATURADO = 3, CANCELADO = 4;
    /** TiposComum.NotaFiscalModelo */
    static final int MODELO_NFCE = 1, MODELO_SAT = 2;

    /** Código SEFAZ (tPag / cMP) de cada TiposComum.TipoPgto, na ordem do enum. */
    private static final String[] CODIGO_PGTO = {"01", "02", "03", "04", "05", "99", "04", "03", "99", "17", "17", "05"};
    private static final String[] DESCRICAO_PGTO = {"Dinheiro", "Cheque", "Cartão de crédito", "Cartão de débito", "Crediário",
            "TEF", "TEF débito", "TEF crédito", "TEF carteira digital", "PIX", "PIX estático", "Crédito de encomenda"};
    private static final String UF_CODIGO = "RO11AC12AM13RR14PA15AP16TO17MA21PI22CE23RN24PB25PE26AL27SE28BA29MG31ES32RJ33SP35PR41SC42RS43MS50MT51GO52DF53";

    final Map<String, Object> pedido, empresa, cliente;
    final List<Map<String, Object>> itens, pagamentos;

    private DocumentoPedido(Connection banco, Object pedidoId) throws Exception {
        List<Map<String, Object>> p = Banco.consultar(banco, "SELECT * FROM PEDIDO WHERE ID = ?", pedidoId);
        if (p.isEmpty())
            throw new IllegalArgumentException("Pedido " + pedidoId + " não localizado");
        pedido = p.get(0);
        empresa = cadastro(banco, pedido.get("FK_EMPRESA"));
        cliente = cadastro(banco, pedido.get("FK_CADASTRO"));
        itens = Banco.consultar(banco, "SELECT I.*, P.DESCRICAO, P.UNIDADE FROM PEDIDO_ITEM I LEFT JOIN PRODUTO P ON P.ID = I.FK_PRODUTO "
                + "WHERE I.FK_PEDIDO = ? ORDER BY I.SEQUENCIA, I.ID", pedidoId);
        pagamentos = Banco.consultar(banco, "SELECT * FROM PEDIDO_PGTO WHERE FK_PEDIDO = ? ORDER BY ID", pedidoId);
    }

    static DocumentoPedido carregar(Connection banco, Object pedidoId) throws Exception {
        return new DocumentoPedido(banco, pedidoId);
    }

    private static Map<String, Object> cadastro(Connection banco, Object id) throws Exception {
        List<Map<String, Object>> c = Banco.consultar(banco, "SELECT * FROM CADASTRO WHERE ID = ?", id);
        return c.isEmpty() ? new java.util.HashMap<String, Object>() : c.get(0);
    }

    int getStatus() {
        return inteiro(pedido.get("STATUS"));
    }

    String getNroPedido() {
        return pedido.get("NRO_PEDIDO") == null ? String.valueOf(pedido.get("ID")) : texto(pedido.get("NRO_PEDIDO"));
    }

    //region Texto
    /** O pedido em linhas de COLUNAS caracteres, com o título dado. */
    List<String> texto(String titulo) {
        List<String> l = new ArrayList<>();
        l.add(texto(empresa.get("FANTASIA")));
        l.add(titulo);
        l.add("PEDIDO Nº " + getNroPedido());
        l.add("Data: " + texto(pedido.get("DATA_EMISSAO")));
        if (pedido.get("FK_CADASTRO") != null)
            l.add("Cliente: " + pedido.get("FK_CADASTRO") + " - " + texto(cliente.get("FANTASIA")));
        l.add(traco());
        l.add(colunas("QTD x VL UNIT", "VL TOTAL"));
        for (Map<String, Object> i : itens) {
            l.add(i.get("FK_PRODUTO") + " " + texto(i.get("DESCRICAO")));
            l.add(colunas("  " + valor(i.get("QUANTIDADE")) + " x " + valor(i.get("VALOR_UNITARIO")), valor(i.get("VALOR_TOTAL"))));
        }
        l.add(traco());
        l.add(colunas("TOTAL R$", valor(pedido.get("TOTAL_PEDIDO"))));
        for (Map<String, Object> pg : pagamentos)
            l.add(colunas(DESCRICAO_PGTO[inteiro(pg.get("TIPO_PGTO"))], valor(pg.get("VALOR"))));
        if (pedido.get("OBSERVACAO") != null)
            l.add(texto(pedido.get("OBSERVACAO")));
        return l;
    }

    private static String traco() {
        return new String(new char[COLUNAS]).replace('\0', '-');
    }

    private static String colunas(String esquerda, String direita) {
        int espacos = Math.max(1, COLUNAS - esquerda.length() - direita.length());
        return esquerda + new String(new char[espacos]).replace('\0', ' ') + direita;
    }

    private static String valor(Object v) {
        return String.format(new Locale("pt", "BR"), "%,.2f", decimal(v));
    }

    /** As linhas num PDF de páginas A4 (Courier 9, 70 linhas por página). */
    static byte[] pdf(List<String> linhas) {
        List<String> objetos = new ArrayList<>();
        List<Integer> paginas = new ArrayList<>();
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add(null); // páginas, preenchido no fim
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int inicio = 0; inicio < Math.max(1, linhas.size()); inicio += 70) {
            StringBuilder conteudo = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
            for (String linha : linhas.subList(inicio, Math.min(linhas.size(), inicio + 70)))
                conteudo.append('(').append(linha.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            conteudo.append("ET");
            objetos.add("<< /Length " + conteudo.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + conteudo + "\nendstream");
            objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (objetos.size()) + " 0 R >>");
            paginas.add(objetos.size());
        }
        StringBuilder kids = new StringBuilder();
        for (Integer p : paginas)
            kids.append(p).append(" 0 R ");
        objetos.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + paginas.size() + " >>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> posicoes = new ArrayList<>();
        escrever(out, "%PDF-1.4\n");
        for (int i = 0; i < objetos.size(); i++) {
            posicoes.add(out.size());
            escrever(out, (i + 1) + " 0 obj\n" + objetos.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder fim = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        for (Integer p : posicoes)
            fim.append(String.format(Locale.US, "%010d 00000 n \n", p));
        fim.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        escrever(out, fim.toString());
        return out.toByteArray();
    }

    private static void escrever(ByteArrayOutputStream out, String texto) {
        byte[] b = texto.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
    //endregion

    //region Documento fiscal
    /** Chave de acesso de 44 dígitos: os campos dados e o dígito verificador (módulo 11). */
    static String chave(Map<String, Object> empresa, Date data, int modelo, String serie, String numero, String codigo) {
        String uf = texto(empresa.get("UF"));
        int i = UF_CODIGO.indexOf(uf);
        String base = (i < 0 ? "00" : UF_CODIGO.substring(i + 2, i + 4)) + new SimpleDateFormat("yyMM", Locale.US).format(data)
                + digitos(empresa.get("CNPJ_CPF"), 14) + modelo + serie + numero + codigo;
        int soma = 0, peso = 2;
        for (int k = base.length() - 1; k >= 0; k--) {
            soma += (base.charAt(k) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return base + (dv >= 10 ? 0 : dv);
    }

    /** XML da NFC-e (nfeProc sem protNFe: nada foi transmitido). */
    String xmlNFCe(Map<String, Object> config, String chave, int numero, Date data) throws Exception {
        int tpAmb = inteiro(config.get("TP_AMB"));
        String p = chave + "|2|" + tpAmb + "|" + inteiro(config.get("ID_CSC"));
        String qrCode = texto(config.get("URL_CONSULTA")) + "?p=" + p + "|" + hex(MessageDigest.getInstance("SHA-1")
                .digest((p + texto(config.get("CSC"))).getBytes(StandardCharsets.UTF_8)));
        StringBuilder x = new StringBuilder("<nfeProc versao=\"4.00\"><NFe><infNFe versao=\"4.00\" Id=\"NFe").append(chave).append("\">");
        x.append("<ide>").append(tag("mod", "65")).append(tag("serie", config.get("SERIE"))).append(tag("nNF", numero))
                .append(tag("dhEmi", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(data)))
                .append(tag("tpAmb", tpAmb)).append("</ide>");
        emitenteEDestinatario(x);
        BigDecimal total = itensETotal(x);
        x.append(tag("vNF", moeda(total))).append(tag("vTotTrib", "0.00")).append("</ICMSTot></total><pag>");
        for (Map<String, Object> pg : pagamentos)
            x.append("<detPag>").append(tag("tPag", CODIGO_PGTO[inteiro(pg.get("TIPO_PGTO"))])).append(tag("vPag", moeda(pg.get("VALOR")))).append("</detPag>");
        if (pagamentos.isEmpty())
            x.append("<detPag>").append(tag("tPag", "90")).append(tag("vPag", "0.00")).append("</detPag>");
        x.append(tag("vTroco", "0.00")).append("</pag>").append(infAdic()).append("</infNFe><infNFeSupl>").append(tag("qrCode", qrCode))
                .append(tag("urlChave", config.get("URL_CONSULTA"))).append("</infNFeSupl></NFe></nfeProc>");
        return x.toString();
    }

    /** XML do CF-e-SAT; assinaturaQRCODE é o resumo SHA-256 dos dados do QR code (não há equipamento SAT). */
    String xmlSAT(Map<String, Object> config, String chave, int numero, Date data) throws Exception {
        StringBuilder x = new StringBuilder("<CFe><infCFe versao=\"0.08\" Id=\"CFe").append(chave).append("\">");
        x.append(ideSAT(config, numero, data, chave));
        emitenteEDestinatario(x);
        BigDecimal total = itensETotal(x);
        x.append("</ICMSTot>").append(tag("vCFe", moeda(total))).append(tag("vCFeLei12741", "0.00")).append("</total><pgto>");
        for (Map<String, Object> pg : pagamentos)
            x.append("<MP>").append(tag("cMP", CODIGO_PGTO[inteiro(pg.get("TIPO_PGTO"))])).append(tag("vMP", moeda(pg.get("VALOR")))).append("</MP>");
        x.append(tag("vTroco", "0.00")).append("</pgto>").append(infAdic()).append("</infCFe></CFe>");
        return x.toString();
    }

    /** XML do cancelamento do CF-e-SAT: data e hora do cupom cancelado e o novo cupom de cancelamento. */
    String xmlSATCancelamento(Map<String, Object> config, Map<String, Object> nota, String chave, int numero, Date data) throws Exception {
        Date emissao = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(texto(nota.get("DATA_EMISSAO")));
        StringBuilder x = new StringBuilder("<CFeCanc><infCFe Id=\"CFe").append(chave).append("\" chCanc=\"CFe").append(nota.get("CHAVE")).append("\">");
        x.append(tag("dEmi", new SimpleDateFormat("yyyyMMdd", Locale.US).format(emissao)))
                .append(tag("hEmi", new SimpleDateFormat("HHmmss", Locale.US).format(emissao)));
        x.append(ideSAT(config, numero, data, chave));
        emitenteEDestinatario(x);
        x.append("<total>").append(tag("vCFe", moeda(pedido.get("TOTAL_PEDIDO")))).append("</total></infCFe></CFeCanc>");
        return x.toString();
    }

    private String ideSAT(Map<String, Object> config, int numero, Date data, String chave) throws Exception {
        String dEmi = new SimpleDateFormat("yyyyMMdd", Locale.US).format(data), hEmi = new SimpleDateFormat("HHmmss", Locale.US).format(data);
        String qr = chave + "|" + dEmi + hEmi + "|" + moeda(pedido.get("TOTAL_PEDIDO")) + "|" + digitos(cliente.get("CNPJ_CPF"), 0);
        return "<ide>" + tag("nserieSAT", config.get("SERIE")) + tag("nCFe", String.format(Locale.US, "%06d", numero)) + tag("dEmi", dEmi)
                + tag("hEmi", hEmi) + tag("assinaturaQRCODE", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(qr.getBytes(StandardCharsets.UTF_8)))) + tag("tpAmb", config.get("TP_AMB")) + "</ide>";
    }

    private void emitenteEDestinatario(StringBuilder x) {
        x.append("<emit>").append(tag("CNPJ", digitos(empresa.get("CNPJ_CPF"), 14))).append(tag("IE", empresa.get("IE")))
                .append(tag("xNome", empresa.get("RAZAO_SOCIAL"))).append(tag("xFant", empresa.get("FANTASIA"))).append("<enderEmit>")
                .append(tag("xLgr", empresa.get("ENDERECO"))).append(tag("nro", empresa.get("NUMERO"))).append(tag("xBairro", empresa.get("BAIRRO")))
                .append(tag("xMun", empresa.get("CIDADE"))).append(tag("UF", empresa.get("UF"))).append("</enderEmit></emit><dest>");
        String documento = digitos(cliente.get("CNPJ_CPF"), 0);
        if (!documento.isEmpty())
            x.append(tag(documento.length() > 11 ? "CNPJ" : "CPF", documento));
        x.append("</dest>");
    }

    /** Os det dos itens e a abertura de total/ICMSTot com vProd e vDesc; devolve o total. */
    private BigDecimal itensETotal(StringBuilder x) {
        BigDecimal soma = BigDecimal.ZERO;
        for (int i = 0; i < itens.size(); i++) {
            Map<String, Object> item = itens.get(i);
            soma = soma.add(decimal(item.get("VALOR_TOTAL")));
            x.append("<det nItem=\"").append(i + 1).append("\"><prod>").append(tag("cProd", item.get("FK_PRODUTO")))
                    .append(tag("xProd", item.get("DESCRICAO"))).append(tag("qCom", decimal(item.get("QUANTIDADE")).setScale(4, BigDecimal.ROUND_HALF_UP)))
                    .append(tag("uCom", item.get("UNIDADE"))).append(tag("vUnCom", decimal(item.get("VALOR_UNITARIO")).setScale(2, BigDecimal.ROUND_HALF_UP)))
                    .append(tag("vProd", moeda(item.get("VALOR_TOTAL")))).append("</prod></det>");
        }
        BigDecimal total = decimal(pedido.get("TOTAL_PEDIDO"));
        x.append("<total><ICMSTot>").append(tag("vProd", moeda(soma))).append(tag("vDesc", moeda(soma.subtract(total).max(BigDecimal.ZERO))));
        return total;
    }

    private String infAdic() {
        return "<infAdic>" + tag("infCpl", "Pedido " + getNroPedido()) + "</infAdic>";
    }
    //endregion

    //region Valores
    static String tag(String nome, Object valor) {
        String texto = texto(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + nome + ">" + texto + "</" + nome + ">";
    }

    static String texto(Object valor) {
        return valor == null ? "" : String.valueOf(valor).trim();
    }

    static int inteiro(Object valor) {
        return valor == null ? 0 : ((Number) valor).intValue();
    }

    static BigDecimal decimal(Object valor) {
        return valor == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(valor));
    }

    static String moeda(Object valor) {
        return decimal(valor).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Só os dígitos do texto, com zeros à esquerda até tamanho (0 = como estão). */
    static String digitos(Object valor, int tamanho) {
        String d = texto(valor).replaceAll("\\D", "");
        while (d.length() < tamanho)
            d = "0" + d;
        return d;
    }

    static String zeros(long numero, int tamanho) {
        return String.format(Locale.US, "%0" + tamanho + "d", numero);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Próximo ID de uma tabela do servidor. */
    static long proximoId(Connection banco, String tabela) throws Exception {
        return ((Number) Banco.consultar(banco, "SELECT COALESCE(MAX(ID), 0) + 1 N FROM " + tabela).get(0).get("N")).longValue();
    }

    /** Linha no log do pedido (PEDIDO_LOG, do histórico do pedido). */
    static void log(Connection banco, Object pedidoId, String descricao) throws Exception {
        Banco.executar(banco, "INSERT INTO PEDIDO_LOG (ID, FK_PEDIDO, FK_USUARIO, DESCRICAO) VALUES (?, ?, NULL, ?)",
                proximoId(banco, "PEDIDO_LOG"), pedidoId, descricao);
    }
    //endregion
}
