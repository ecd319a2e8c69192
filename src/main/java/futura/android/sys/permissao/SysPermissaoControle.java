/*
 * Requests Android runtime permissions for an activity and reports the outcome through a callback.
 * SolicitarPermissao filters out the permissions that are already granted. If none remain, it
 * calls OnSucesso at once; otherwise it stores the callback and asks the system for the missing
 * ones. The activity must pass its onRequestPermissionsResult to SetResult, which uses the stored
 * callback once.
 */
package futura.android.sys.permissao;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Pede permissões em tempo de execução. Se todas já foram concedidas, OnSucesso é chamado na hora;
 * senão a tela repassa onRequestPermissionsResult para SetResult, que conclui o pedido.
 */
public class SysPermissaoControle {
    public interface OnPermissaoFinish {
        void OnSucesso();

        void OnErro();
    }

    /**
     * The activity's result must carry this request code for SetResult to act on it.
     */
    public static final int REQUEST_PERMISSOES = 100;

    /**
     * Holds one pending callback; a second request made before the result arrives replaces it.
     */
    private OnPermissaoFinish mOnPermissaoFinish;

    public void SolicitarPermissao(Activity activity, String permissao, OnPermissaoFinish onFinish) {
        ArrayList<String> lista = new ArrayList<>();
        lista.add(permissao);
        SolicitarPermissao(activity, lista, onFinish);
    }

    public void SolicitarPermissao(Activity activity, ArrayList<String> permissoes, OnPermissaoFinish onFinish) {
        ArrayList<String> faltando = new ArrayList<>();
        for (String permissao : permissoes)
            if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED)
                faltando.add(permissao);

        if (faltando.isEmpty()) {
            onFinish.OnSucesso();
            return;
        }

        // The callback is stored only when a system request is actually made, so SetResult ignores
        // requests that completed immediately.
        mOnPermissaoFinish = onFinish;
        ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), REQUEST_PERMISSOES);
    }

    public void SetResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSOES || mOnPermissaoFinish == null)
            return;

        OnPermissaoFinish onFinish = mOnPermissaoFinish;
        // Cleared before calling back, so a repeated result cannot fire the callback twice.
        mOnPermissaoFinish = null;

        // An empty result array counts as refused, and a single denial refuses the whole request:
        // {GRANTED, DENIED} leads to OnErro.
        boolean concedidas = grantResults.length > 0;
        for (int resultado : grantResults)
            if (resultado != PackageManager.PERMISSION_GRANTED)
                concedidas = false;

        if (concedidas)
            onFinish.OnSucesso();
        else
            onFinish.OnErro();
    }
}
