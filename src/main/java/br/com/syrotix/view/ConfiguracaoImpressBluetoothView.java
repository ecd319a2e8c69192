package br.com.syrotix.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.fragment.configuracoes.ConfiguracaoImpressBluetoothFrag;

import genericFutura.model.geral.Parametros;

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
    }
}
