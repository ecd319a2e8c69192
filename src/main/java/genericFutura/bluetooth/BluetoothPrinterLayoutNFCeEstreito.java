package genericFutura.bluetooth;

/**
 * DANFE NFC-e em bobina de 58 mm (32 colunas).
 */
public class BluetoothPrinterLayoutNFCeEstreito extends BluetoothPrinterLayoutNFCe
{
    public BluetoothPrinterLayoutNFCeEstreito(BluetoothPrinter pPrinter, String pXML)
    {
        super(pPrinter, pXML, COLUNAS_ESTREITO);
    }
}
