/*
 * Lets the user pick an app theme and, on save, decides whether the app must restart. onCreate
 * remembers the theme in effect when the screen opened and keeps it across recreation, and salvar
 * compares it with the fragment's choice. A changed theme is written into the shared parameters
 * and, once the user confirms, saved before the app restarts. An unchanged theme goes through the
 * plain save of BaseConfiguracaoView.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;

import br.com.syrotix.R;
import br.com.syrotix.fragment.configuracoes.AparenciaFrag;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

public class AparenciaView  extends BaseConfiguracaoView implements AparenciaFrag.Listener {
    private static final String OBJECT_TEMA                         = "object_tema";
    private AparenciaFrag mFragment;
    /**
     * Theme as loaded when the screen first opened; it is the baseline that salvar compares
     * against.
     */
    private ParametrosTipos.TemaTipo mTema;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasSavedInstance()) {
            mTema = (ParametrosTipos.TemaTipo) popObject(OBJECT_TEMA);
        }

        if (mTema == null) {
            // Runs after super.onCreate, which has already restored or loaded the parameters, so
            // getParametros is not null here.
            mTema = getParametros().getTema();
        }
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_TEMA, mTema);
    }

    private void confirmarReiniciarApp() {
        FuncoesUteis.Confirmacao(R.string.reiniciar_aplicativo,
                R.string.reiniciar_aplicativo_confirmacao,
                this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reiniciarApp();
                    }
                }, null);
    }

    private void reiniciarApp() {
        clearFocus();

        try {
            // The parameters with the new theme are stored before the restart; if the save throws,
            // the error is shown and no restart happens.
            ParametrosDB.getInstance().save(this, getParametros());
            FuncoesUteis.reiniciarApp(this);

        }catch (Exception ex){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public Parametros onGetParametros() {
        return getParametros();
    }

    @Override
    public void salvar() {
        mFragment = ((AparenciaFrag)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_theme));

        // The fragment's theme id is used as an ordinal into TemaTipo, so ids must follow the enum
        // order: id 0 picks the first constant, and an id past the end throws.
        ParametrosTipos.TemaTipo temaEscolhido = ParametrosTipos.TemaTipo.values()[mFragment.getThemeId()];
        if (mTema != temaEscolhido) {
            getParametros().setTema(temaEscolhido);
            confirmarReiniciarApp();

        }else{
            super.salvar();
        }
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_aparencia_view;
    }
}
