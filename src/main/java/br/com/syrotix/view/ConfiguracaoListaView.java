package br.com.syrotix.view;

import br.com.syrotix.R;
import br.com.syrotix.fragment.configuracoes.ConfiguracaoListaFrag;

import genericFutura.model.geral.Parametros;

/**
 * Settings screen hosting ConfiguracaoListaFrag (default list type and order); it hands the
 * fragment the Parametros held by the base configuration view.
 */
public class ConfiguracaoListaView extends BaseConfiguracaoView implements ConfiguracaoListaFrag.Listener {

    @Override
    public Parametros onGetParametros() {
        return getParametros();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_configuracao_lista_view;
    }
}
