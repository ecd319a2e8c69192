package br.com.syrotix.view;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.fragment.configuracoes.ConfiguracaoImpressBluetoothFrag;
import futura.android.sys.permissao.SysPermissaoControle;

import genericFutura.model.geral.Parametros;

import java.util.Arrays;

/**
 * Settings screen hosting ConfiguracaoImpressBluetoothFrag (Bluetooth printer, layouts and test
 * print). Permissions the fragment asks through the activity come back here and are handed on to
 * the fragment, whose SysPermissaoControle waits for them.
 */
public class ConfiguracaoImpressBluetoothView extends BaseConfiguracaoView implements ConfiguracaoImpressBluetoothFrag.Listener {

    @Override
    public Parametros onGetParametros() {
        return getParametros();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_configuracao_impress_bluetooth_view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.ConfiguracaoImpressBluetoothView_fragImpressora);
        if (frag != null) {
            frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The fragment asks BLUETOOTH_CONNECT for the printer picker with its own request code,
        // which its SysPermissaoControle does not wait for: once granted, the picker opens here.
        // The test print asks it through SysPermissaoControle, whose request opens no picker.
        if (requestCode != SysPermissaoControle.REQUEST_PERMISSOES && Arrays.asList(permissions).contains(Manifest.permission.BLUETOOTH_CONNECT)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
            findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth).performClick();
    }
}
