/*
 * Screen that edits, starts or only views one order separation, chosen by the "operacao" intent
 * extra, in a two-tab pager with the order's general data and its items. The separation is loaded
 * once from the local database in onCreate, kept in mSeparacao and handed to the fragments through
 * getPedidoSeparacao. Saving and finishing both go through salvar: a server query first checks for
 * other started separations of the same order, then a background task writes locally, replication
 * sends the records, and the screen closes. Finishing stores the previous status and end time
 * first, so a failure can restore them.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog;
import br.com.syrotix.fragment.movimentacao.PedidoSeparacaoGeralFrag;
import br.com.syrotix.fragment.movimentacao.PedidoSeparacaoItensFrag;
import br.com.syrotix.interfaces.PedidoSeparacaoListener;
import br.com.syrotix.lib.tipo.TiposComum;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.pedido.PedidoSeparacaoDB;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoSeparacao;
import genericFutura.model.pedido.PedidoSeparacaoItem;
import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;

import java.util.ArrayList;
import java.util.Date;

public class PedidoSeparacaoView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, PedidoSeparacaoListener {

    /**
     * Keys under which onSaveObjects stores the two fragments and onCreate reads them back.
     */
    private final static String FRAGMENT_GERAL = "fragment_geral";
    private final static String FRAGMENT_ITEM = "fragment_item";

    private PedidoSeparacaoGeralFrag mGeralFrag;
    private PedidoSeparacaoItensFrag mItensFrag;
    private PedidoSeparacao mSeparacao;
    private PedidoSeparacaoItem mSeparacaoItem;

    /**
     * Built from the "operacao" extra; decides mEnabled and whether back asks for confirmation.
     */
    private PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo mOperacao;
    /**
     * True for EDITAR and INICIAR; controls the options menu and item editing in mItensFrag.
     */
    private boolean mEnabled;
    // Status and end time from before a finish, put back by desfazerFinalizacao when it fails.
    private Integer mStatusAnterior;
    private Date mDataHoraFimAnterior;

    private ViewPager mViewPager;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuse the fragment instances kept across recreation; new ones are made below only when
        // none were restored.
        if (hasSavedInstance()) {
            mGeralFrag = (PedidoSeparacaoGeralFrag)popFragment(FRAGMENT_GERAL);
            mItensFrag = (PedidoSeparacaoItensFrag)popFragment(FRAGMENT_ITEM);
        }

        FloatingActionButton vButtonSalvar = findViewById(R.id.PedidoSeparacaoView_SepConcluido);

        vButtonSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Validar runs before any field changes, so a validation error leaves status
                    // and end time untouched and only shows the message.
                    mSeparacao.Validar();
                    // Old values are kept before being overwritten; desfazerFinalizacao puts them
                    // back if the save fails.
                    mStatusAnterior = mSeparacao.getStatusInteger();
                    mDataHoraFimAnterior = mSeparacao.getDataHoraFim();
                    mSeparacao.setDataHoraFim(new Date(System.currentTimeMillis()));
                    mSeparacao.setStatus(TiposComum.PedidoSeparacaoStatus.FINALIZADO);
                    // pFinalizar true makes salvar also update the order's process status and
                    // replicate the order.
                    salvar(false, true);
                } catch (Exception e) {
                    MensagemView.show(PedidoSeparacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        });

        // A missing "id" extra gives 0, which is passed to the database load as is.
        int vId = getIntent().getIntExtra("id", 0);
        // The extra is an index into the enum's values; absent means index 0, and a value outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        mOperacao = PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.values()[getIntent().getIntExtra("operacao", 0)];

        switch (mOperacao) {
            case EDITAR:
            case INICIAR:
                mEnabled = true;
                break;
            case VISUALIZAR:
                mEnabled = false;
                // View mode hides the finish button, so back is the only way out.
                FloatingActionButton vBtnFinalizarPedido = findViewById(R.id.PedidoSeparacaoView_SepConcluido);
                vBtnFinalizarPedido.setVisibility(View.GONE);
                break;
        }

        // Loaded before the fragments are created, so mSeparacao is already set when they ask for
        // it.
        carregarPedidoSeparacao(vId);

        if (mGeralFrag == null)
            mGeralFrag = new PedidoSeparacaoGeralFrag();

        if (mItensFrag == null)
            mItensFrag = new PedidoSeparacaoItensFrag();

        // Applied to new and restored items fragments alike, since mEnabled is worked out from the
        // intent on every create.
        mItensFrag.setEnabled(mEnabled);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.PedidoSeparacaoView_vpPrincipal);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.PedidoSeparacaoView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
        // A limit this large keeps both pages alive, so neither fragment is destroyed when the
        // other tab is shown.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

        // First launch opens the items tab at position 1; after recreation the pager position is
        // left as restored.
        if (!hasSavedInstance())
            mViewPager.setCurrentItem(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, so save and finish are not offered in view mode.
        if (!mEnabled)
            return false;

        getMenuInflater().inflate(R.menu.menu_separacao, menu);
        MenuItem vBtnSalvar = menu.findItem(R.id.menu_cadastro_salvar);
        vBtnSalvar.setOnMenuItemClickListener(this);

        MenuItem vBtnConcluir = menu.findItem(R.id.menu_cadastro_finalizar);
        vBtnConcluir.setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both menu items share this listener and are told apart by id; the finish branch follows
        // the same steps as the floating button.
        switch (item.getItemId()) {
            case R.id.menu_cadastro_salvar:
                salvar(false, false);
                break;
            case R.id.menu_cadastro_finalizar:
                try {
                    mSeparacao.Validar();
                    mStatusAnterior = mSeparacao.getStatusInteger();
                    mDataHoraFimAnterior = mSeparacao.getDataHoraFim();
                    mSeparacao.setDataHoraFim(new Date(System.currentTimeMillis()));
                    mSeparacao.setStatus(TiposComum.PedidoSeparacaoStatus.FINALIZADO);
                    salvar(false, true);

                } catch (Exception e) {
                    MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }

                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed by the base class instead of leaving the screen.
        if (isDrawerOpen()) {
            super.onBackPressed();
            return;
        }

        // View mode leaves at once; other modes ask for confirmation, and declining does nothing.
        if (mOperacao == PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.VISUALIZAR) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        } else {
            FuncoesUteis.Confirmacao(R.string.cancelar_separacao, R.string.cancelar_pedido_separacao_edicao_confirmacao, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(Activity.RESULT_CANCELED);
                    PedidoSeparacaoView.super.onBackPressed();
                }
            }, null);
        }
    }

    /**
     * Asks the server first whether another separation of the same order is still INICIADO,
     * excluding this one. Only after that answer is the separation saved locally. On finish, the
     * order's process status becomes FINALIZADO only when no such separation exists. The records
     * are then replicated and the screen closes. A finish that fails puts the status and end time
     * back, so a later plain save does not store the separation as finished.
     */
    private void salvar(final boolean pValidar, final boolean pFinalizar) {
        try {
            final BaseConsultaServidor vBaseConsultaServidor = new BaseConsultaServidor() {
                @Override
                protected String getSQL() {
                    addCampo("id", ReplicadorBaseCmd.FormatTipo.INTEGER);
                    // At most one row is fetched, because only whether any row exists matters.
                    return "select first 1 id from pedido_separacao";
                }

                @Override
                protected String getFiltro() {
                    // Example: order 10 and separation 5 give "fk_pedido =10 and id <> 5 and
                    // status=" followed by the INICIADO ordinal, matching started separations of
                    // the same order other than this one.
                    return "fk_pedido =" + mSeparacao.getPedidoInteger() + " and id <> " + mSeparacao.getId() + "  and status=" + String.valueOf(TiposComum.PedidoSeparacaoStatus.INICIADO.ordinal());
                }

                @Override
                protected String getGroupBy() {
                    return null;
                }

                @Override
                protected String getHaving() {
                    return null;
                }

                @Override
                protected String getOrdem() {
                    return null;
                }

                @Override
                public void limparFiltro() {

                }

            };

            vBaseConsultaServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    // An empty result means no other started separation exists; the finish branch
                    // below relies on this.
                    final ArrayList vHash = vBaseConsultaServidor.getResultado();
                    CustomAsyncTask.execute(PedidoSeparacaoView.this, R.string.gravando_pedido, new CustomAsyncTask.CustomAsyncTaskListener() {
                        @Override
                        public void doInBackground() throws Exception {

                            // Runs off the UI thread; an exception here reaches onErro, which
                            // rolls the finish back.
                            PedidoSeparacaoDB.getInstance().Save(mSeparacao, pValidar);

                            if (pFinalizar) {
                                // The order is filled from the local database by id, its process
                                // status is changed only when no other separation is running, and
                                // it is saved back either way.
                                Pedido vPedido = new Pedido();

                                PedidoDB.getInstance().getPedido(mSeparacao.getPedidoInteger(), vPedido);

                                if (vHash.size() == 0)
                                    vPedido.setProcessoStatusInteger(TiposComum.PedidoSeparacaoStatus.FINALIZADO.ordinal());

                                PedidoDB.getInstance().Save(vPedido);
                            }
                        }

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onSucesso() {
                            clearOnResultExtras();

                            // Separation records are always queued for sending; the order's
                            // records only when finishing, since only then was the order saved.
                            ControleReplicacaoEnvioRegistro vRegistro = new ControleReplicacaoEnvioRegistro();

                            vRegistro.BuscaPedidoSeparacao();

                            if (pFinalizar)
                                vRegistro.BuscaPedidos(mSeparacao.getPedidoInteger());

                            vRegistro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

                                @Override
                                public void OnSucesso() {
                                    // The screen closes on both outcomes; a failed send only adds
                                    // a message, because the local save already succeeded.
                                    voltar();
                                }

                                @Override
                                public void OnErro(String pErro) {
                                    MensagemView.show(PedidoSeparacaoView.this, pErro, MensagemView.MensageTipo.ERRO);
                                    voltar();
                                }
                            });
                            vRegistro.execute(PedidoSeparacaoView.this);
                        }

                        @Override
                        public void onErro(Exception pE) {
                            // The local save failed, so status and end time are restored and the
                            // in-memory separation is no longer marked finished.
                            if (pFinalizar)
                                desfazerFinalizacao();
                            MensagemView.show(PedidoSeparacaoView.this, "Erro: " + pE.getMessage(), MensagemView.MensageTipo.ERRO);

                        }

                        @Override
                        public void onPostExecute() throws Exception {

                        }
                    });
                }

                @Override
                public void OnErro(String pErro) {
                    // The server query failed, so nothing was written locally; the finish is
                    // undone and the screen stays open.
                    if (pFinalizar)
                        desfazerFinalizacao();
                    MensagemView.show(PedidoSeparacaoView.this, "Erro: " + pErro, MensagemView.MensageTipo.ERRO);
                }
            });

            vBaseConsultaServidor.setActivity(this);
            vBaseConsultaServidor.consultar();
        } catch (Exception e) {
            // Errors raised while building or starting the query take the same rollback path.
            if (pFinalizar)
                desfazerFinalizacao();
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Only meaningful after a finish attempt has filled mStatusAnterior and mDataHoraFimAnterior;
     * every call is on a path where pFinalizar is true.
     */
    private void desfazerFinalizacao() {
        mSeparacao.setStatusInteger(mStatusAnterior);
        mSeparacao.setDataHoraFim(mDataHoraFimAnterior);
    }

    @Override
    protected void onSaveObjects() {
        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITEM, mItensFrag);
    }

    private void carregarPedidoSeparacao(Integer pId) {
        try {
            // A fresh object is created before the load, so on failure mSeparacao is an unloaded
            // instance rather than null, and the screen stays open after the message.
            mSeparacao = new PedidoSeparacao();
            PedidoSeparacaoDB.getInstance().getPedidoSeparacao(pId, mSeparacao);
        } catch (Exception e) {
            Log.e("[PedidoSeparacaoView]", "[carregarPedidoSeparacao]", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_carregar_pedido, e), MensagemView.MensageTipo.ERRO);
        }

    }

    @Override
    public PedidoSeparacao getPedidoSeparacao() {
        return mSeparacao;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_separacao_view;
    }



    /**
     * Two fixed pages: 0 is general data, 1 is items; titles are the string resources upper-cased
     * in the app locale, and other positions give null.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mGeralFrag;
                case 1:
                    return mItensFrag;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.Pedido).toUpperCase(FuncoesUteis.getLocale());

                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
            }
            return null;
        }
    }
}
