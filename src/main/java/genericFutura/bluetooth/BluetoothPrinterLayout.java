package genericFutura.bluetooth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base dos layouts de impressão bluetooth: o texto é montado em linhas de no máximo mColunas
 * caracteres (48 na bobina de 80 mm, 32 na de 58 mm) e print envia tudo e fecha a conexão.
 */
public abstract class BluetoothPrinterLayout
{
    public static final int COLUNAS_LARGO = 48;
    public static final int COLUNAS_ESTREITO = 32;

    protected static final Locale LOCALE = new Locale("pt", "BR");

    protected final BluetoothPrinter mPrinter;
    protected final int mColunas;

    protected BluetoothPrinterLayout(BluetoothPrinter pPrinter, int pColunas)
    {
        mPrinter = pPrinter;
        mColunas = pColunas;
    }

    /** Monta o conteúdo do layout no buffer da impressora. */
    protected abstract void imprimir() throws Exception;

    public void print() throws Exception
    {
        try
        {
            imprimir();
            mPrinter.feedLine(4);
            mPrinter.printContent();
        }
        finally
        {
            mPrinter.closeConnection();
        }
    }

    //region Linhas

    /** Texto alinhado à esquerda, quebrado em linhas de mColunas. */
    protected void linha(String pTexto)
    {
        mPrinter.aligntLeft();
        for (String linha : quebrar(pTexto, mColunas))
        {
            mPrinter.writeText(linha, 1, 0);
            mPrinter.feedLine(1);
        }
    }

    /** Texto centralizado; pDestaque imprime em tamanho dobrado (cada caractere ocupa duas colunas). */
    protected void centro(String pTexto, boolean pDestaque)
    {
        mPrinter.centerText();
        for (String linha : quebrar(pTexto, pDestaque ? mColunas / 2 : mColunas))
        {
            mPrinter.writeText(linha, pDestaque ? 2 : 1, 0);
            mPrinter.feedLine(1);
        }
        mPrinter.aligntLeft();
    }

    /** Texto à esquerda e valor à direita na mesma linha (ou o valor sozinho na linha seguinte). */
    protected void colunas(String pEsquerda, String pDireita)
    {
        mPrinter.aligntLeft();
        for (String linha : formatarColunas(pEsquerda, pDireita, mColunas))
        {
            mPrinter.writeText(linha, 1, 0);
            mPrinter.feedLine(1);
        }
    }

    protected void traco()
    {
        mPrinter.aligntLeft();
        mPrinter.writeTraco(0, mColunas, false);
        mPrinter.feedLine(1);
    }

    //endregion

    //region Formatação

    /**
     * Quebra o texto em linhas de até pColunas caracteres, nas palavras quando possível; quebras de
     * linha do texto são mantidas. Texto nulo ou vazio não gera linhas.
     */
    public static List<String> quebrar(String pTexto, int pColunas)
    {
        List<String> linhas = new ArrayList<>();
        if (pTexto == null)
            return linhas;

        for (String paragrafo : pTexto.split("\n"))
        {
            // espaços à esquerda (recuo) ficam; os da direita não
            String resto = paragrafo.replaceAll("\\s+$", "");
            while (resto.length() > pColunas)
            {
                int corte = resto.lastIndexOf(' ', pColunas);
                if (resto.substring(0, Math.max(corte, 0)).trim().isEmpty())
                    corte = pColunas;

                linhas.add(resto.substring(0, corte).replaceAll("\\s+$", ""));
                resto = resto.substring(corte).trim();
            }
            if (!resto.isEmpty())
                linhas.add(resto);
        }
        return linhas;
    }

    /**
     * Linha de pColunas com pEsquerda à esquerda e pDireita encostado à direita. Se não couberem
     * juntos (com um espaço entre eles), pEsquerda é quebrado e pDireita vai na última linha ou
     * numa linha própria.
     */
    public static List<String> formatarColunas(String pEsquerda, String pDireita, int pColunas)
    {
        String direita = pDireita == null ? "" : pDireita;
        List<String> linhas = quebrar(pEsquerda, pColunas);

        String ultima = linhas.isEmpty() ? "" : linhas.remove(linhas.size() - 1);
        if (!ultima.isEmpty() && ultima.length() + 1 + direita.length() > pColunas)
        {
            linhas.add(ultima);
            ultima = "";
        }

        linhas.add(ultima + espacos(pColunas - ultima.length() - direita.length()) + direita);
        return linhas;
    }

    protected static String espacos(int pQuantidade)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pQuantidade; i++)
            sb.append(' ');
        return sb.toString();
    }

    /** Valor com duas casas no formato brasileiro: 1234.5 → "1.234,50". */
    public static String formatarValor(double pValor)
    {
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(LOCALE)).format(pValor);
    }

    /** Quantidade com até três casas, sem zeros à direita: 2 → "2", 1.5 → "1,5". */
    public static String formatarQuantidade(double pQuantidade)
    {
        return new DecimalFormat("#,##0.###", new DecimalFormatSymbols(LOCALE)).format(pQuantidade);
    }

    /** Valor de texto do XML ("12.50") formatado; vazio quando não há valor. */
    protected static String formatarValor(String pValorXML)
    {
        return pValorXML == null || pValorXML.isEmpty() ? "" : formatarValor(Double.parseDouble(pValorXML));
    }

    /** Chave de acesso em grupos de quatro dígitos. */
    protected static String formatarChave(String pChave)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pChave.length(); i += 4)
        {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(pChave, i, Math.min(i + 4, pChave.length()));
        }
        return sb.toString();
    }

    /** Data/hora do XML ("2025-07-07T10:00:00-03:00") como "07/07/2025 10:00:00". */
    protected static String formatarDataHoraXML(String pDataHora)
    {
        if (pDataHora.length() < 19)
            return pDataHora;
        return pDataHora.substring(8, 10) + "/" + pDataHora.substring(5, 7) + "/" + pDataHora.substring(0, 4) + " " + pDataHora.substring(11, 19);
    }

    /** Data e hora do SAT ("20250707", "100000") como "07/07/2025 10:00:00". */
    protected static String formatarDataHoraSAT(String pData, String pHora)
    {
        if (pData.length() < 8 || pHora.length() < 6)
            return pData + " " + pHora;
        return pData.substring(6, 8) + "/" + pData.substring(4, 6) + "/" + pData.substring(0, 4) + " "
                + pHora.substring(0, 2) + ":" + pHora.substring(2, 4) + ":" + pHora.substring(4, 6);
    }

    /** Meio de pagamento pelo código da SEFAZ (tPag da NFC-e, cMP do SAT). */
    public static String descricaoPagamento(String pCodigo)
    {
        switch (pCodigo)
        {
            case "01": return "Dinheiro";
            case "02": return "Cheque";
            case "03": return "Cartão de Crédito";
            case "04": return "Cartão de Débito";
            case "05": return "Crédito Loja";
            case "10": return "Vale Alimentação";
            case "11": return "Vale Refeição";
            case "12": return "Vale Presente";
            case "13": return "Vale Combustível";
            case "15": return "Boleto Bancário";
            case "16": return "Depósito Bancário";
            case "17": return "PIX";
            case "90": return "Sem pagamento";
            default: return "Outros";
        }
    }

    //endregion

    //region Documento fiscal

    /** Razão social (ou fantasia), endereço, CNPJ e IE do emitente (emit da NFC-e e do SAT). */
    protected void cabecalhoEmitente(Element pEmit)
    {
        String fantasia = texto(pEmit, "xFant");
        centro(fantasia.isEmpty() ? texto(pEmit, "xNome") : fantasia, true);
        if (!fantasia.isEmpty())
            centro(texto(pEmit, "xNome"), false);

        Element ender = elemento(pEmit, "enderEmit");
        centro(texto(ender, "xLgr") + ", " + texto(ender, "nro") + " - " + texto(ender, "xBairro") + " - " + texto(ender, "xMun")
                + (texto(ender, "UF").isEmpty() ? "" : "/" + texto(ender, "UF")), false);
        centro("CNPJ: " + texto(pEmit, "CNPJ") + "  IE: " + texto(pEmit, "IE"), false);
        traco();
    }

    /** Documento do consumidor (CPF ou CNPJ do dest); "" quando não identificado. */
    protected static String documentoConsumidor(Element pDest)
    {
        String cpf = texto(pDest, "CPF");
        return cpf.isEmpty() ? texto(pDest, "CNPJ") : cpf;
    }

    //endregion

    //region XML

    protected static Element lerXML(String pXML) throws Exception
    {
        Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pXML)));
        return documento.getDocumentElement();
    }

    /** Primeiro elemento pTag dentro de pPai; null se não houver. */
    protected static Element elemento(Element pPai, String pTag)
    {
        if (pPai == null)
            return null;

        NodeList lista = pPai.getElementsByTagName(pTag);
        return lista.getLength() == 0 ? null : (Element) lista.item(0);
    }

    protected static List<Element> elementos(Element pPai, String pTag)
    {
        List<Element> lista = new ArrayList<>();
        NodeList nodes = pPai.getElementsByTagName(pTag);
        for (int i = 0; i < nodes.getLength(); i++)
            lista.add((Element) nodes.item(i));
        return lista;
    }

    /** Texto do filho direto pTag de pPai; "" se não houver. */
    protected static String textoFilho(Element pPai, String pTag)
    {
        for (Node n = pPai.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && pTag.equals(n.getNodeName()))
                return n.getTextContent().trim();
        }
        return "";
    }

    /** Texto do primeiro elemento pTag dentro de pPai; "" se não houver. */
    protected static String texto(Element pPai, String pTag)
    {
        Element e = elemento(pPai, pTag);
        return e == null ? "" : e.getTextContent().trim();
    }

    //endregion
}
