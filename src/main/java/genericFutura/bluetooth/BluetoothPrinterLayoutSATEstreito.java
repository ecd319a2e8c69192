package genericFutura.bluetooth;

/**
 * Extrato do CF-e-SAT em bobina de 58 mm (32 colunas).
 */
public class BluetoothPrinterLayoutSATEstreito extends BluetoothPrinterLayoutSAT
{
    public BluetoothPrinterLayoutSATEstreito(BluetoothPrinter pPrinter, String pXML)
    {
        super(pPrinter, pXML, COLUNAS_ESTREITO);
    }
}
