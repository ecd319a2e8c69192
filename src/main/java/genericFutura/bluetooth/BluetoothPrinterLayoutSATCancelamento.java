package genericFutura.bluetooth;

import org.w3c.dom.Element;

/**
 * Extrato do cancelamento do CF-e-SAT impresso a partir do XML do cancelamento (CFeCanc) em
 * bobina de 80 mm (48 colunas): dados do cupom cancelado e do cupom de cancelamento.
 */
public class BluetoothPrinterLayoutSATCancelamento extends BluetoothPrinterLayoutSAT
{
    public BluetoothPrinterLayoutSATCancelamento(BluetoothPrinter pPrinter, String pXML)
    {
        this(pPrinter, pXML, COLUNAS_LARGO);
    }

    protected BluetoothPrinterLayoutSATCancelamento(BluetoothPrinter pPrinter, String pXML, int pColunas)
    {
        super(pPrinter, pXML, pColunas);
    }

    @Override
    protected void imprimir() throws Exception
    {
        Element infCFe = elemento(lerXML(mXML), "infCFe");
        Element ide = elemento(infCFe, "ide");
        String valor = texto(elemento(infCFe, "total"), "vCFe");
        String consumidor = documentoConsumidor(elemento(infCFe, "dest"));

        cabecalhoEmitente(elemento(infCFe, "emit"));

        centro("Extrato No. " + texto(ide, "nCFe"), true);
        centro("CUPOM FISCAL ELETRÔNICO - SAT", false);
        centro("CANCELAMENTO", true);
        if (texto(ide, "tpAmb").equals("2"))
            centro("= TESTE =", false);
        traco();

        // cupom cancelado: a data e a hora dele são filhos diretos de infCFe
        centro("DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO", false);
        if (!consumidor.isEmpty())
            linha("CPF/CNPJ do Consumidor: " + consumidor);
        colunas("TOTAL R$", formatarValor(valor));
        centro(formatarDataHoraSAT(textoFilho(infCFe, "dEmi"), textoFilho(infCFe, "hEmi")), false);
        centro(formatarChave(infCFe.getAttribute("chCanc").replace("CFe", "")), false);
        traco();

        // cupom de cancelamento
        centro("DADOS DO CUPOM FISCAL ELETRÔNICO DE CANCELAMENTO", false);
        rodapeSAT(ide, infCFe.getAttribute("Id").replace("CFe", ""), texto(ide, "dEmi"), texto(ide, "hEmi"), valor, consumidor);
    }
}
