/*
 * Prints the NFC-e receipt by parsing the stored XML inside imprimir, finding infNFe and its ide,
 * ICMSTot and pag elements, and then printing sections in a fixed order through the base class
 * helpers: issuer header, title, items, totals and payments, access key, consumer and
 * authorization data, QR code and optional complementary text. The width passed to the protected
 * constructor drives every wrap and right alignment, and the public constructor fixes it at 48.
 * The inherited print calls imprimir, then sends the buffer and closes the connection.
 */
package genericFutura.bluetooth;

import org.w3c.dom.Element;

import java.util.List;

/**
 * DANFE NFC-e impresso a partir do XML autorizado (nfeProc) em bobina de 80 mm (48 colunas).
 */
public class BluetoothPrinterLayoutNFCe extends BluetoothPrinterLayout
{
    /**
     * Kept as raw text and parsed only when imprimir runs, so a malformed XML fails inside print's
     * try/finally and the connection is still closed.
     */
    private final String mXML;

    public BluetoothPrinterLayoutNFCe(BluetoothPrinter pPrinter, String pXML)
    {
        this(pPrinter, pXML, COLUNAS_LARGO);
    }

    /**
     * Lets subclasses choose the width; the narrow variant passes 32.
     */
    protected BluetoothPrinterLayoutNFCe(BluetoothPrinter pPrinter, String pXML, int pColunas)
    {
        super(pPrinter, pColunas);
        mXML = pXML;
    }

    @Override
    protected void imprimir() throws Exception
    {
        Element raiz = lerXML(mXML);
        // elemento searches all descendants, so infNFe is found whether the root is nfeProc or a
        // bare NFe.
        Element infNFe = elemento(raiz, "infNFe");
        Element ide = elemento(infNFe, "ide");
        Element icmsTot = elemento(infNFe, "ICMSTot");
        Element pag = elemento(infNFe, "pag");

        cabecalhoEmitente(elemento(infNFe, "emit"));

        centro("DANFE NFC-e - Documento Auxiliar da Nota Fiscal de Consumidor Eletrônica", false);
        centro("Não permite aproveitamento de crédito de ICMS", false);
        traco();

        // Only tpAmb "2" prints the test-environment warning; a missing tag gives "" and prints
        // nothing.
        if (texto(ide, "tpAmb").equals("2"))
        {
            centro("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL", false);
            traco();
        }

        // itens
        linha("# CÓDIGO DESCRIÇÃO");
        colunas("  QTD UN x VL UNIT", "VL TOTAL");
        // The det list also feeds "Qtde. total de itens", so that line counts det elements, not
        // quantities.
        List<Element> itens = elementos(infNFe, "det");
        for (Element det : itens)
        {
            Element prod = elemento(det, "prod");
            linha(det.getAttribute("nItem") + " " + texto(prod, "cProd") + " " + texto(prod, "xProd"));
            // qCom is parsed directly, so an absent qCom makes parseDouble throw and aborts the
            // print. Example: qCom "1.5000", uCom "KG", vUnCom "10.00" prints "  1,5 KG x 10,00".
            colunas("  " + formatarQuantidade(Double.parseDouble(texto(prod, "qCom"))) + " " + texto(prod, "uCom") + " x " + formatarValor(texto(prod, "vUnCom")),
                    formatarValor(texto(prod, "vProd")));
        }
        traco();

        // totais e pagamentos
        colunas("Qtde. total de itens", String.valueOf(itens.size()));
        colunas("Valor total R$", formatarValor(texto(icmsTot, "vProd")));
        // The emptiness check keeps "" away from parseDouble; "0.00" is skipped because only
        // positive discounts print.
        if (!texto(icmsTot, "vDesc").isEmpty() && Double.parseDouble(texto(icmsTot, "vDesc")) > 0)
            colunas("Desconto R$", formatarValor(texto(icmsTot, "vDesc")));
        colunas("Valor a pagar R$", formatarValor(texto(icmsTot, "vNF")));
        colunas("FORMA DE PAGAMENTO", "VALOR PAGO R$");
        // elementos has no null guard, so a document without pag throws here.
        for (Element detPag : elementos(pag, "detPag"))
            colunas(descricaoPagamento(texto(detPag, "tPag")), formatarValor(texto(detPag, "vPag")));
        if (!texto(pag, "vTroco").isEmpty())
            colunas("Troco R$", formatarValor(texto(pag, "vTroco")));
        if (!texto(icmsTot, "vTotTrib").isEmpty())
            colunas("Tributos totais incidentes (Lei Federal 12.741/2012) R$", formatarValor(texto(icmsTot, "vTotTrib")));
        traco();

        // consulta, consumidor e autorização
        centro("Consulte pela Chave de Acesso em", false);
        // urlChave, nProt, dhRecbto and qrCode are searched from the root rather than infNFe, so
        // they are found even where they sit outside it.
        centro(texto(raiz, "urlChave"), false);
        // The "NFe" prefix is removed from Id and the digits are grouped by four, e.g. 44 digits
        // print as 11 space-separated groups.
        centro(formatarChave(infNFe.getAttribute("Id").replace("NFe", "")), false);
        traco();

        String consumidor = documentoConsumidor(elemento(infNFe, "dest"));
        centro(consumidor.isEmpty() ? "CONSUMIDOR NÃO IDENTIFICADO" : "CONSUMIDOR - CPF/CNPJ " + consumidor, false);
        centro("NFC-e nº " + texto(ide, "nNF") + " Série " + texto(ide, "serie") + " " + formatarDataHoraXML(texto(ide, "dhEmi")), false);
        centro("Protocolo de autorização: " + texto(raiz, "nProt"), false);
        // A dhRecbto shorter than 19 characters is printed unchanged.
        centro("Data de autorização: " + formatarDataHoraXML(texto(raiz, "dhRecbto")), false);

        // Alignment is left centered after the QR code; the next text helper sets its own.
        mPrinter.centerText();
        mPrinter.createQRCode(texto(raiz, "qrCode"), BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_1);
        mPrinter.feedLine(1);

        if (!texto(infNFe, "infCpl").isEmpty())
        {
            traco();
            linha(texto(infNFe, "infCpl"));
        }
    }
}
