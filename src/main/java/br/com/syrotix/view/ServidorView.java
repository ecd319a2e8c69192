/*
 * Inflates activity_servidor_view and, as ServidorFrag's Listener, answers onGetParametros with
 * the Parametros from the inherited getParametros; onCreate adds nothing beyond the base setup.
 */
package br.com.syrotix.view;

import android.os.Bundle;

import br.com.syrotix.R;
import br.com.syrotix.fragment.configuracoes.ServidorFrag;

import genericFutura.model.geral.Parametros;

public class ServidorView extends BaseConfiguracaoView implements ServidorFrag.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Parametros onGetParametros() {
        return getParametros();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_servidor_view;
    }
}
