package genericFutura.bluetooth;

/**
 * Extrato do cancelamento do CF-e-SAT em bobina de 58 mm (32 colunas).
 */
public class BluetoothPrinterLayoutSATCancelamentoEstreito extends BluetoothPrinterLayoutSATCancelamento
{
    public BluetoothPrinterLayoutSATCancelamentoEstreito(BluetoothPrinter pPrinter, String pXML)
    {
        super(pPrinter, pXML, COLUNAS_ESTREITO);
    }
}
