/*
 * Base for settings screens that edit one Parametros object and write it back to the database.
 * onCreate takes that object from saved state, else from the database, else a fresh default, and
 * subclasses read and change it through getParametros. salvar persists it, reloads parameters
 * through the application context, then runs the caller's callback or leaves the screen. Leaving
 * with back asks for confirmation unless the drawer is open.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.syrotix.R;

import futura.android.application.br.ApplicationContext;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;

public abstract class BaseConfiguracaoView extends NavigationDrawerView {
    private static final String OBJECT_PARAMETROS = "object_parametros";
    /**
     * Kept across recreation through onSaveObjects, so unsaved edits survive a configuration
     * change.
     */
    protected Parametros mParametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasSavedInstance()) {
            mParametros = (Parametros) popObject(OBJECT_PARAMETROS);
        }

        if (mParametros == null) {
            mParametros = ParametrosDB.getInstance().LoadParametros(this);
            if (mParametros == null) {
                // Fallback used when the database returns no stored parameters.
                mParametros = Parametros.getInstace();
            }
        }
    }

    public Parametros getParametros() {
        return mParametros;
    }

    public void salvar() {
        salvar(null);
    }

    public void salvar(OnTask pOnTask) {
        clearFocus();

        try{
            ParametrosDB.getInstance().save(this, getParametros());

        }catch (Exception ex){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            // After a failed save the screen stays open and neither the reload nor the callback
            // runs.
            return;
        }

        // The returned object is not kept here; mParametros stays the instance just saved.
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());

        if(pOnTask != null){
            pOnTask.onSucesso();

        }else{
            voltar();
        }
    }

    @Override
    public void clearFocus() {
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            salvar();
        }
        // Returns false even after the save item has been handled.
        return false;
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_PARAMETROS, mParametros);
    }

    @Override
    public void onBackPressed() {
        if(isDrawerOpen()) {
            super.onBackPressed();

        }else{
            FuncoesUteis.Confirmacao(getString(R.string.ConfiguracaoCancelarConfirmacaoTitulo),
                    getString(R.string.ConfiguracaoCancelarConfirmacaoMensagem),
                    this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the inherited handler directly, bypassing this override so the
                            // dialog is not shown again.
                            BaseConfiguracaoView.super.onBackPressed();
                        }
                    }, null);
        }
    }

    public interface OnTask{
        public void onSucesso();
    }
}
