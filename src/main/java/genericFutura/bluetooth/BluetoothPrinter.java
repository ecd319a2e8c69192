package genericFutura.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;

/**
 * Impressora térmica bluetooth com comandos ESC/POS. Os comandos são acumulados num buffer e
 * printContent envia o buffer ao socket RFCOMM (SPP) da impressora pareada com o nome informado.
 * Com um listener as falhas de conexão/envio vão para onBluetoothFail; sem listener são lançadas.
 */
public class BluetoothPrinter
{
    public interface BluetoothPrinterListener
    {
        void onSucesso();

        void onBluetoothFail(String pMensagem);
    }

    public enum BarcodeType
    {
        EAN_13(67);

        // código m do comando GS k (formato com tamanho)
        public final int mCodigo;

        BarcodeType(int pCodigo)
        {
            mCodigo = pCodigo;
        }
    }

    public enum BarcodeSize
    {
        GRANDE(100, 3);

        // altura em pontos e largura do módulo (2..6)
        public final int mAltura;
        public final int mLargura;

        BarcodeSize(int pAltura, int pLargura)
        {
            mAltura = pAltura;
            mLargura = pLargura;
        }
    }

    public enum QRCodeSize
    {
        QR_CODE_SIZE_1(6);

        // tamanho do módulo em pontos (1..16)
        public final int mModulo;

        QRCodeSize(int pModulo)
        {
            mModulo = pModulo;
        }
    }

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected static final byte ESC = 0x1B;
    protected static final byte GS = 0x1D;
    protected static final byte LF = 0x0A;

    // página de código WPC1252 (ESC t 16)
    protected static final int CODE_PAGE = 16;
    protected static final Charset CHARSET = Charset.forName("windows-1252");

    private Activity mActivity;
    private String mDeviceName;
    private BluetoothPrinterListener mListener;

    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public BluetoothPrinter()
    {
    }

    //region Configuração

    public void setActivity(Activity pActivity)
    {
        mActivity = pActivity;
    }

    public void setDeviceName(String pDeviceName)
    {
        mDeviceName = pDeviceName;
    }

    public void setPrinterDeviceListener(BluetoothPrinterListener pListener)
    {
        mListener = pListener;
    }

    //endregion

    //region Conexão

    /**
     * Conecta à impressora pareada com o nome informado e inicia o buffer com ESC @ e a página de
     * código.
     */
    public void openConnection() throws Exception
    {
        BluetoothManager manager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();

        if (adapter == null)
        {
            falha("Bluetooth não disponível neste aparelho.");
            return;
        }

        if (!adapter.isEnabled())
        {
            falha("Bluetooth desativado.");
            return;
        }

        BluetoothDevice device = null;
        Set<BluetoothDevice> pareados = adapter.getBondedDevices();

        if (pareados != null)
        {
            for (BluetoothDevice d : pareados)
            {
                if (d.getName() != null && d.getName().equals(mDeviceName))
                {
                    device = d;
                    break;
                }
            }
        }

        if (device == null)
        {
            falha("Impressora \"" + (mDeviceName == null ? "" : mDeviceName) + "\" não pareada.");
            return;
        }

        try
        {
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mOutputStream = mSocket.getOutputStream();
        }
        catch (IOException ex)
        {
            closeConnection();
            falha("Erro ao conectar à impressora \"" + mDeviceName + "\": " + ex.getMessage());
            return;
        }

        mBuffer.reset();
        reset();
    }

    /** Fecha o socket (e com ele o seu stream). */
    public void closeConnection()
    {
        try
        {
            if (mSocket != null)
                mSocket.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        mOutputStream = null;
        mSocket = null;
    }

    /**
     * Envia o conteúdo acumulado à impressora e limpa o buffer. Sem conexão (falha já avisada ao
     * listener) não envia nada.
     */
    public void printContent() throws Exception
    {
        if (mOutputStream == null)
        {
            if (mListener == null)
                throw new Exception("Impressora não conectada.");
            return;
        }

        try
        {
            mOutputStream.write(mBuffer.toByteArray());
            mOutputStream.flush();
            mBuffer.reset();
        }
        catch (IOException ex)
        {
            falha("Erro ao enviar para a impressora: " + ex.getMessage());
            return;
        }

        if (mListener != null)
            mListener.onSucesso();
    }

    private void falha(String pMensagem) throws Exception
    {
        if (mListener == null)
            throw new Exception(pMensagem);

        mListener.onBluetoothFail(pMensagem);
    }

    //endregion

    //region Comandos

    public void writeByte(byte[] pBytes)
    {
        mBuffer.write(pBytes, 0, pBytes.length);
    }

    protected void writeByte(int... pBytes)
    {
        for (int b : pBytes)
            mBuffer.write(b);
    }

    /** ESC @ (inicializa) e seleciona a página de código. */
    public void reset()
    {
        writeByte(ESC, '@');
        writeByte(ESC, 't', CODE_PAGE);
    }

    public void aligntLeft()
    {
        writeByte(ESC, 'a', 0);
    }

    public void centerText()
    {
        writeByte(ESC, 'a', 1);
    }

    public void aligntRight()
    {
        writeByte(ESC, 'a', 2);
    }

    /**
     * Texto sem quebra de linha. pSize 1..8 multiplica largura e altura (GS !); pFonte 0 = fonte A,
     * 1 = fonte B (ESC M).
     */
    public void writeText(String pTexto, Integer pSize, Integer pFonte)
    {
        int tamanho = Math.max(1, Math.min(8, pSize == null ? 1 : pSize)) - 1;

        writeByte(GS, '!', (tamanho << 4) | tamanho);
        writeByte(ESC, 'M', pFonte == null ? 0 : pFonte);
        writeByte(getBytes(pTexto));
    }

    /** ESC d n: imprime a linha atual e avança n linhas. */
    public void feedLine(int pLinhas)
    {
        writeByte(ESC, 'd', Math.max(0, Math.min(255, pLinhas)));
    }

    /** Linha de traços com pColunas caracteres. */
    public void writeTraco(Integer pFonte, int pColunas, boolean pQuebraLinha)
    {
        StringBuilder traco = new StringBuilder();
        for (int i = 0; i < pColunas; i++)
            traco.append('-');

        writeText(traco.toString(), 1, pFonte);

        if (pQuebraLinha)
            writeByte(LF);
    }

    public void createBarCode(BarcodeType pTipo, BarcodeSize pTamanho, String pCodigo)
    {
        barCode(pTipo, pTamanho.mAltura, pTamanho.mLargura, pCodigo);
    }

    /** Código de barras com metade da altura e módulo mais estreito. */
    public void createBarCodeMini(BarcodeType pTipo, BarcodeSize pTamanho, String pCodigo)
    {
        barCode(pTipo, pTamanho.mAltura / 2, Math.max(2, pTamanho.mLargura - 1), pCodigo);
    }

    protected void barCode(BarcodeType pTipo, int pAltura, int pLargura, String pCodigo)
    {
        byte[] dados = pCodigo.getBytes(CHARSET);

        writeByte(GS, 'h', pAltura);
        writeByte(GS, 'w', pLargura);
        writeByte(GS, 'H', 2);  // números abaixo das barras
        writeByte(GS, 'k', pTipo.mCodigo, dados.length);
        writeByte(dados);
    }

    public void createQRCode(String pTexto, QRCodeSize pTamanho)
    {
        qrCode(pTexto, pTamanho.mModulo);
    }

    /** QR Code com metade do tamanho do módulo. */
    public void createQRCodeMini(String pTexto, QRCodeSize pTamanho)
    {
        qrCode(pTexto, Math.max(1, pTamanho.mModulo / 2));
    }

    /** GS ( k: modelo 2, tamanho do módulo, correção M, grava os dados e imprime. */
    protected void qrCode(String pTexto, int pModulo)
    {
        byte[] dados = pTexto.getBytes(CHARSET);
        int tamanho = dados.length + 3;

        writeByte(GS, '(', 'k', 4, 0, 49, 65, 50, 0);
        writeByte(GS, '(', 'k', 3, 0, 49, 67, pModulo);
        writeByte(GS, '(', 'k', 3, 0, 49, 69, 49);
        writeByte(GS, '(', 'k', tamanho & 0xFF, (tamanho >> 8) & 0xFF, 49, 80, 48);
        writeByte(dados);
        writeByte(GS, '(', 'k', 3, 0, 49, 81, 48);
    }

    /** Texto na página de código da impressora; caracteres sem representação viram "?". */
    protected byte[] getBytes(String pTexto)
    {
        return (pTexto == null ? "" : pTexto).getBytes(CHARSET);
    }

    //endregion
}
