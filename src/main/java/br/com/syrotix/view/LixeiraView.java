/*
 * Screen that lists the records of a recycle-bin query and lets the user filter them, mark them
 * and delete the marked ones. A LixeiraControle holds the query, the marks and the field values of
 * an open filter dialog. It is stored through putObject in onSaveObjects and popped back in
 * onCreate, so a recreated screen can reuse it. onStart runs a query only when there is no saved
 * instance; otherwise it reopens the filter dialog if one was open. Menu actions, filter callbacks
 * and mark changes all end in consultar or atualizarStatusActivity, which switch the owner between
 * NORMAL and EDICAO status.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.dialog.LixeiraFiltrosDialog;
import br.com.syrotix.fragment.LixeiraConsultaFiltroFrag;
import br.com.syrotix.lixeira.controle.LixeiraControle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.utils.CustomAsyncTask;

public class LixeiraView extends NavigationDrawerView
        implements LixeiraConsultaFiltroFrag.OnConsultaLixeiraFiltroFrag
        ,FiltrosDialog.FiltrosDialogListener
        ,LixeiraControle.Listener {
    /**
     * Key used both to store the controller in onSaveObjects and to pop it in onCreate; the two
     * must match.
     */
    private static final String OBJECT_CONTROLE = "object_controle";

    protected LixeiraControle mLixeiraControle = null;
    /**
     * Whether any record was marked at the previous status update, so the navigation menu is
     * rebuilt only when that answer changes.
     */
    private boolean mExisteRegistro;
    /**
     * Toggle for "mark all": each press flips it and passes the new value to the controller, and
     * atualizarStatusActivity resets it to false when no marks remain.
     */
    private boolean mMarcadoDesmarcado = false;

    private FloatingActionButton mFloatActDeletar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lixeira_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no controller comes back from the saved objects, the null check below builds a new
        // one exactly as on a first start.
        if (hasSavedInstance()) {
            mLixeiraControle = (LixeiraControle) popObject(OBJECT_CONTROLE);
        }

        if (mLixeiraControle == null) {
            mLixeiraControle = new LixeiraControle();
            mExisteRegistro = false;

            // Both calls set the company filter; a failure in setConsultaDefault is only logged,
            // while a failure in setFiltrosPadrao is shown to the user and onCreate still goes on.
            setConsultaDefault();
            try {
                setFiltrosPadrao();
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "onCreate", ex);
                MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
            }

        }
        // Activity and listener are set on every creation, restored controller included, so
        // controller callbacks reach this instance.
        mLixeiraControle.setActivity(this);
        mLixeiraControle.setListener(this);
        iniciaComponentesTelaPrincipal();

        // Painel de filtros ao lado da lista (layout de tablet)
        LixeiraConsultaFiltroFrag filtroFrag = (LixeiraConsultaFiltroFrag) getFragmentManager().findFragmentById(R.id.LixeiraView_fragFiltro);
        // When the layout has no such fragment, filters are reached only through the menu dialog.
        if (filtroFrag != null)
            filtroFrag.inicializar(mLixeiraControle.getLixeiraConsulta(), this);
    }

    @Override
    protected void onSaveObjects() {
        // The controller is stored before the superclass saves its own objects.
        putObject(OBJECT_CONTROLE, mLixeiraControle);

        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With saved state the stored results are kept and no query runs here; only a start
        // without saved state calls consultar.
        if (hasSavedInstance()) {
            mLixeiraControle.setConsulta(false);
            // Reabre o dialogo de filtros que estava aberto antes da recriacao
            if (mLixeiraControle.getFiltroCampos() != null) {
                // A non-null field set means a dialog was open when the screen was saved; it is
                // reopened without animation.
                abrirFiltros(false);
            }
        } else {
            try {
                mLixeiraControle.consultar();
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "onStart", ex);
                MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }

    /**
     * While the dialog is open its field set lives in the controller and is cleared on dismiss;
     * that non-null value is what onStart checks after recreation.
     */
    private void abrirFiltros(boolean animar) {
        final LixeiraFiltrosDialog dialog = new LixeiraFiltrosDialog(this
                , this, mLixeiraControle.getLixeiraConsulta(), findViewById(R.id.menu_lixeira_filtros));

        // Restored field values are applied first so the reopened dialog shows what the user had
        // entered, and then the dialog's fields are handed back to the controller.
        if (mLixeiraControle.getFiltroCampos() != null) {
            dialog.setCampos(mLixeiraControle.getFiltroCampos());
        }

        mLixeiraControle.setFiltroCampos(dialog.getCampos());

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLixeiraControle.setFiltroCampos(null);
            }
        });

        if (animar) {
            // With animation the show is posted to the menu item view's queue instead of running
            // at once.
            findViewById(R.id.menu_lixeira_filtros).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } else {
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }


    public void iniciaComponentesTelaPrincipal() {
        RecyclerView recyclerView = findViewById(R.id.LixeiraView_rvRegistros);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mFloatActDeletar = findViewById(R.id.LixeiraView_fabExcluir);
        mFloatActDeletar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                excluir();
            }
        });
    }

    private void setFiltrosPadrao() throws Exception {
        //Empresa
        if (Parametros.getInstace().getEmpresaInteger() != null) {
            mLixeiraControle.getLixeiraConsulta().setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        }
        // Status
        mLixeiraControle.getLixeiraConsulta().setStatusEnvio(
                LixeiraControle.StatusEnvioFiltro.TODOS);

        mLixeiraControle.getLixeiraConsulta().setCadastroInteger(null);

        mLixeiraControle.getLixeiraConsulta().setDataIni(null);
        mLixeiraControle.getLixeiraConsulta().setDataFim(null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lixeira, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The slide transition is applied on every pause.
        overridePendingTransition(R.anim.trans_slide_in_left,
                R.anim.trans_slide_out_right);
    }

    /**
     * Does nothing when no record is marked; otherwise it asks for confirmation, deletes in a
     * background task, then re-queries and refreshes status on the post-execute step.
     */
    private void excluir() {
        if (mLixeiraControle.getQuantMarcados() > 0) {
            FuncoesUteis.Confirmacao(R.string.excluir_registros
                    , R.string.excluir_registros_confirmacao, LixeiraView.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomAsyncTask.execute(LixeiraView.this, R.string.excluindo_registros_lixeira
                                    , new CustomAsyncTask.CustomAsyncTaskListener() {
                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void doInBackground() throws Exception {
                                            mLixeiraControle.excluir();
                                        }

                                        @Override
                                        public void onPostExecute() throws Exception {
                                            // Status is refreshed after re-querying (which clears
                                            // the marks) so the edit state ends with the deletion.
                                            mLixeiraControle.consultar();
                                            atualizarStatusActivity();
                                        }

                                        @Override
                                        public void onSucesso() {
                                            Toast.makeText(LixeiraView.this, R.string.processo_concluido, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onErro(Exception ex) {
                                            MensagemView.show(LixeiraView.this
                                                    , FuncoesUteis.formatErro(R.string.erro_excluir_registros, ex), MensagemView.MensageTipo.ERRO);
                                        }
                                    });
                        }
                    }, null);
        }
    }

    /**
     * Sets only the company filter; any exception is logged at debug level and ignored.
     */
    private void setConsultaDefault() {
        try {
            mLixeiraControle.getLixeiraConsulta().setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        }catch(Exception ex){
            Log.d("LixeiraView", "setConsultaDefault");
        }
    }

    public void scrollRecyclerView()
    {
        final RecyclerView recyclerView = findViewById(R.id.LixeiraView_rvRegistros);
        if (recyclerView == null) {
            return;
        }

        // The scroll is posted so it runs after work already queued on the list, such as the
        // refresh started by consultar in limpar.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }

    /**
     * Called by the filter fragment; unlike consultar it does not notify the adapter itself.
     */
    @Override
    public void onConsulta() {
        try {
            mLixeiraControle.consultar();
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_pesquisar , ex), MensagemView.MensageTipo.ERRO);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_lixeira_filtros:
                abrirFiltros();
                break;

            case R.id.menu_lixeira_limpar:
                limpar();
                break;

            case R.id.menu_lixeira_marcartodos:
                // Example: the first press flips false to true and marks all, and the second flips
                // back and unmarks all. If marks later drop to zero, the flag returns to false, so
                // the next press marks all again.
                mLixeiraControle.marcarTodos(mMarcadoDesmarcado = !mMarcadoDesmarcado);
                atualizarStatusActivity();
                break;
        }

        return true;
    }

    /**
     * Order matters: filters reset before the query, status is recomputed from the new results,
     * and the list scrolls back to the top.
     */
    private void limpar() {
        try {
            setFiltrosPadrao();
            consultar();
            atualizarStatusActivity();
            scrollRecyclerView();
            Toast.makeText(LixeiraView.this, R.string.LimpandoPesquisa, Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Log.e("[LixeiraView]", "[createItemList]", ex);
            MensagemView.show(LixeiraView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Example: marking 3 records gives EDICAO and, if mExisteRegistro was false, rebuilds the
     * navigation menu; unmarking all gives NORMAL, clears mMarcadoDesmarcado and rebuilds the menu
     * again.
     */
    private void atualizarStatusActivity() {
        boolean existeRegistro = mLixeiraControle.getQuantMarcados() > 0;
        mMarcadoDesmarcado &= existeRegistro;

        getControleActivityOwner().setStatus(existeRegistro ?
                ControleActivityFuturaMobile.Status.EDICAO
                : ControleActivityFuturaMobile.Status.NORMAL);

        if (existeRegistro != mExisteRegistro) {
            atualizarOpcoesNavigationMenu();
        }

        mExisteRegistro = existeRegistro;
    }

    @Override
    public void onSetFiltro() {
        consultar();
    }

    /**
     * Re-queries and then tells the list adapter, if one is set, that its data changed; errors are
     * logged and shown, not thrown.
     */
    private void consultar(){
        try {

            mLixeiraControle.consultar();
            RecyclerView recyclerView = findViewById(R.id.LixeiraView_rvRegistros);
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        } catch (Exception ex) {
            Log.e("[LixeiraView]", "[createItemList]", ex);
            MensagemView.show(LixeiraView.this, FuncoesUteis.formatErro(R.string.erro_consulta, ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onSelectRegistro() {
        atualizarStatusActivity();
    }
}
