/*
 * Prints the SAT coupon extract from the CFe XML: imprimir parses it and prints the issuer header,
 * extract number, optional consumer, items, totals and payments, optional observations, then the
 * footer. rodapeSAT prints the SAT serial, date and time, key and QR code, and is shared with the
 * cancellation subclass, which parses mXML itself. The protected constructor sets the width; the
 * public one uses 48.
 */
package genericFutura.bluetooth;

import org.w3c.dom.Element;

/**
 * Extrato do CF-e-SAT impresso a partir do XML do cupom (CFe) em bobina de 80 mm (48 colunas).
 */
public class BluetoothPrinterLayoutSAT extends BluetoothPrinterLayout
{
    /**
     * Protected so the cancellation subclass can parse the same XML in its own imprimir.
     */
    protected final String mXML;

    public BluetoothPrinterLayoutSAT(BluetoothPrinter pPrinter, String pXML)
    {
        this(pPrinter, pXML, COLUNAS_LARGO);
    }

    protected BluetoothPrinterLayoutSAT(BluetoothPrinter pPrinter, String pXML, int pColunas)
    {
        super(pPrinter, pColunas);
        mXML = pXML;
    }

    @Override
    protected void imprimir() throws Exception
    {
        Element infCFe = elemento(lerXML(mXML), "infCFe");
        Element ide = elemento(infCFe, "ide");
        Element total = elemento(infCFe, "total");
        Element icmsTot = elemento(total, "ICMSTot");
        Element pgto = elemento(infCFe, "pgto");
        // Stripping "CFe" from Id leaves the key used both for the grouped printout and for the QR
        // payload.
        String chave = infCFe.getAttribute("Id").replace("CFe", "");
        String consumidor = documentoConsumidor(elemento(infCFe, "dest"));

        cabecalhoEmitente(elemento(infCFe, "emit"));

        // Double size halves the wrap width, so the number wraps at 24 columns on 80 mm.
        centro("Extrato No. " + texto(ide, "nCFe"), true);
        centro("CUPOM FISCAL ELETRÔNICO - SAT", false);
        if (texto(ide, "tpAmb").equals("2"))
            centro("= TESTE =", false);
        traco();

        // The consumer line prints only when identified, but the value, even "", still goes into
        // the QR payload.
        if (!consumidor.isEmpty())
        {
            linha("CPF/CNPJ do Consumidor: " + consumidor);
            traco();
        }

        // itens
        linha("# COD DESC");
        colunas("  QTD UN x VL UN R$", "VL ITEM R$");
        for (Element det : elementos(infCFe, "det"))
        {
            Element prod = elemento(det, "prod");
            linha(det.getAttribute("nItem") + " " + texto(prod, "cProd") + " " + texto(prod, "xProd"));
            colunas("  " + formatarQuantidade(Double.parseDouble(texto(prod, "qCom"))) + " " + texto(prod, "uCom") + " x " + formatarValor(texto(prod, "vUnCom")),
                    formatarValor(texto(prod, "vProd")));
        }
        traco();

        // totais e pagamentos
        colunas("Total bruto de itens", formatarValor(texto(icmsTot, "vProd")));
        // Printed with a leading minus; zero or absent discounts are skipped.
        if (!texto(icmsTot, "vDesc").isEmpty() && Double.parseDouble(texto(icmsTot, "vDesc")) > 0)
            colunas("Total de descontos sobre itens", "-" + formatarValor(texto(icmsTot, "vDesc")));
        // Only a direct child vCFe of total is read; when absent, formatarValor returns "" and the
        // line shows no value.
        colunas("TOTAL R$", formatarValor(textoFilho(total, "vCFe")));
        // One line per MP; unknown cMP codes print "Outros".
        for (Element mp : elementos(pgto, "MP"))
            colunas(descricaoPagamento(texto(mp, "cMP")), formatarValor(texto(mp, "vMP")));
        if (!texto(pgto, "vTroco").isEmpty())
            colunas("Troco R$", formatarValor(texto(pgto, "vTroco")));
        // The tax line appears only when vCFeLei12741 is present.
        if (!texto(total, "vCFeLei12741").isEmpty())
            colunas("Valor aproximado dos tributos deste cupom R$", formatarValor(texto(total, "vCFeLei12741")));

        if (!texto(infCFe, "infCpl").isEmpty())
        {
            traco();
            linha("OBSERVAÇÕES DO CONTRIBUINTE");
            linha(texto(infCFe, "infCpl"));
        }
        traco();

        // Date, time and value go in as raw XML strings, not formatted, because rodapeSAT formats
        // the date for print but puts the raw text into the QR code.
        rodapeSAT(ide, chave, texto(ide, "dEmi"), texto(ide, "hEmi"), textoFilho(total, "vCFe"), consumidor);
    }

    /**
     * Número do SAT, data/hora, chave e o QR Code (chave|data hora|valor|consumidor|assinatura);
     * também usado no extrato do cancelamento.
     */
    protected void rodapeSAT(Element pIde, String pChave, String pData, String pHora, String pValor, String pConsumidor)
    {
        // nserieSAT is searched below the ide given, so the caller decides which ide is used.
        centro("SAT No. " + texto(pIde, "nserieSAT"), false);
        centro(formatarDataHoraSAT(pData, pHora), false);
        centro(formatarChave(pChave), false);

        mPrinter.centerText();
        // Fields are joined by "|", with date and hour concatenated without a separator, e.g.
        // key|20250707100000|12.50|doc|signature; an empty consumer leaves an empty field between
        // two pipes.
        mPrinter.createQRCode(pChave + "|" + pData + pHora + "|" + pValor + "|" + pConsumidor + "|" + texto(pIde, "assinaturaQRCODE"),
                BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_1);
        mPrinter.feedLine(1);
    }
}
