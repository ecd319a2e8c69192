/*
 * Lets the user pick a printer by name from the paired Bluetooth devices and passes that name to
 * the caller's listener. execute checks the adapter, gathers and sorts the names, then shows a
 * list dialog. When Bluetooth is missing, turned off or has no named paired device, a message is
 * shown instead and the listener is not called.
 */
package genericFutura.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Escolha da impressora entre os aparelhos bluetooth pareados; o nome escolhido vai para
 * onSelectNome (null ao cancelar).
 */
public class BluetoothPrinterActivity
{
    public interface Listener
    {
        void onSelectNome(String nome);
    }

    public static void execute(Activity pActivity, final Listener pListener)
    {
        BluetoothManager manager = (BluetoothManager) pActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();

        if (adapter == null)
        {
            MensagemView.show(pActivity, R.string.bluetooth_nao_disponivel, MensagemView.MensageTipo.ERRO);
            return;
        }

        if (!adapter.isEnabled())
        {
            MensagemView.show(pActivity, R.string.bluetooth_desativado, MensagemView.MensageTipo.AVISO);
            return;
        }

        final ArrayList<String> nomes = new ArrayList<>();
        Set<BluetoothDevice> pareados = adapter.getBondedDevices();

        if (pareados != null)
        {
            for (BluetoothDevice device : pareados)
            {
                // Devices without a name are skipped; repeated names are kept as separate entries.
                if (device.getName() != null)
                    nomes.add(device.getName());
            }
        }

        if (nomes.isEmpty())
        {
            MensagemView.show(pActivity, R.string.bluetooth_nenhum_pareado, MensagemView.MensageTipo.AVISO);
            return;
        }

        // Sorting before toArray keeps the dialog rows and nomes in the same order, so which
        // indexes the tapped name.
        Collections.sort(nomes);

        // A tap on a row passes that row's name; the cancel button passes null.
        new AlertDialog.Builder(pActivity)
                .setTitle(R.string.bluetooth_selecione_impressora)
                .setItems(nomes.toArray(new String[0]), (dialog, which) -> pListener.onSelectNome(nomes.get(which)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> pListener.onSelectNome(null))
                .show();
    }
}
