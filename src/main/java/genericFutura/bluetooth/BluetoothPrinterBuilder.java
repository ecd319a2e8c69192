/*
 * Collects the activity, device name, printer type and listener through chained setters, then
 * build creates a printer of that type and opens its connection. getInstance returns a fresh
 * builder on each call, so settings are never shared between builds. The type defaults to ESC_POS.
 */
package genericFutura.bluetooth;

import android.app.Activity;

/**
 * Monta a impressora do tipo configurado, já conectada ao aparelho pareado com o nome informado.
 */
public class BluetoothPrinterBuilder
{
    /**
     * Tipos de impressora; o ordinal é gravado nos parâmetros (ImpressoraBluetoothTipoInteger).
     */
    public enum BluetoothPrinterType
    {
        /**
         * The parameters store the ordinal, so reordering or inserting constants changes which
         * printer a saved value selects.
         */
        ESC_POS("ESC/POS", BluetoothPrinter.class),
        ESC_POS_SEM_ACENTOS("ESC/POS sem acentos", BluetoothPrinterSemAcentos.class);

        private final String mDescricao;
        public final Class<? extends BluetoothPrinter> mClass;

        BluetoothPrinterType(String pDescricao, Class<? extends BluetoothPrinter> pClass)
        {
            mDescricao = pDescricao;
            mClass = pClass;
        }

        @Override
        public String toString()
        {
            return mDescricao;
        }
    }

    private Activity mActivity;
    private String mDeviceName;
    private BluetoothPrinterType mPrinterDeviceType = BluetoothPrinterType.ESC_POS;
    private BluetoothPrinter.BluetoothPrinterListener mListener;

    public static BluetoothPrinterBuilder getInstance()
    {
        return new BluetoothPrinterBuilder();
    }

    public BluetoothPrinterBuilder setActivity(Activity pActivity)
    {
        mActivity = pActivity;
        return this;
    }

    public BluetoothPrinterBuilder setDeviceName(String pDeviceName)
    {
        mDeviceName = pDeviceName;
        return this;
    }

    public BluetoothPrinterBuilder setPrinterDeviceType(BluetoothPrinterType pPrinterDeviceType)
    {
        mPrinterDeviceType = pPrinterDeviceType;
        return this;
    }

    public BluetoothPrinterBuilder setPrinterDeviceListener(BluetoothPrinter.BluetoothPrinterListener pListener)
    {
        mListener = pListener;
        return this;
    }

    /** Cria a impressora do tipo escolhido e abre a conexão. */
    public BluetoothPrinter build() throws Exception
    {
        // The printer is created by reflection, so every class listed in the enum needs an
        // accessible no-argument constructor.
        BluetoothPrinter printer = mPrinterDeviceType.mClass.newInstance();

        printer.setActivity(mActivity);
        printer.setDeviceName(mDeviceName);
        printer.setPrinterDeviceListener(mListener);
        // With a listener, BluetoothPrinter.openConnection reports a failure to it and returns, so
        // build still returns the printer unconnected; without a listener the failure is thrown
        // from here.
        printer.openConnection();

        return printer;
    }
}
