package genericFutura.bluetooth;

import java.text.Normalizer;

/**
 * Impressora ESC/POS sem página de código com acentos: o texto é enviado sem os acentos
 * ("Promoção" → "Promocao").
 */
public class BluetoothPrinterSemAcentos extends BluetoothPrinter
{
    @Override
    protected byte[] getBytes(String pTexto)
    {
        String texto = Normalizer.normalize(pTexto == null ? "" : pTexto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return super.getBytes(texto);
    }
}
