/*
 * Loads a PedidoVendaConferencia record by the "id" intent extra and shows it in two tabs, general
 * and items. The fragments behind those tabs read the record through getPedidoVendaConferencia.
 * The "operacao" extra picks editing or view-only mode, which decides whether the options menu
 * appears, whether the finish button shows and whether the items fragment is enabled. Saving runs
 * in a background task that stores the record, copies its volume count and species onto the linked
 * Pedido and, when finishing, also sets the order's process status. After a successful save it
 * starts replication and then leaves the screen. The two fragments are kept across recreation
 * through putFragment and popFragment.
 */
package br.com.syrotix.view;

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
import br.com.syrotix.dialog.PedidoConferenciaDialog;
import br.com.syrotix.dialog.PedidoConferenciaSubmenuDialog;
import br.com.syrotix.fragment.movimentacao.PedidoConferenciaItensFrag;
import br.com.syrotix.fragment.movimentacao.PedidoConferenciaVendaGeralFrag;
import br.com.syrotix.interfaces.PedidoConferenciaVendaListener;
import br.com.syrotix.lib.tipo.TiposComum;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.pedido.PedidoVendaConferenciaDB;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoConferenciaVendaItem;
import genericFutura.model.pedido.PedidoVendaConferencia;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;

import java.util.Date;

public class PedidoConferenciaVendaView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, PedidoConferenciaVendaListener
{
    /**
     * Keys under which onSaveObjects stores the two fragments and onCreate takes them back after
     * recreation.
     */
    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITEM = "fragment_item";

    /**
     * The record on screen: carregarPedidoConferencia loads it, the fragments read it through
     * getPedidoVendaConferencia and salvar writes it.
     */
    private PedidoVendaConferencia mConferencia;
    private PedidoConferenciaItensFrag mItensFrag;
    private PedidoConferenciaVendaGeralFrag mGeralFrag;
    private PedidoConferenciaVendaItem mConferenciaItem;

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Mode taken from the "operacao" extra; onBackPressed checks it to decide whether leaving
     * needs a confirmation.
     */
    private PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo mOperacao;
    /**
     * True for EDITAR and INICIAR; false for VISUALIZAR or after a failed load. It controls the
     * options menu and the items fragment.
     */
    private boolean mEnabled;

    /**
     * Maps page 0 to mGeralFrag and page 1 to mItensFrag. It returns the activity's own instances
     * instead of creating new ones, so both fields must be set before setAdapter is called.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case 0:
                    return mGeralFrag;
                case 1:
                    return mItensFrag;
                default:
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch(position)
            {
                case 0:
                    return getString(R.string.Pedido).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Puts back the fragments stored by onSaveObjects; any that come back null are created
        // further down.
        if(hasSavedInstance())
        {
            mGeralFrag = (PedidoConferenciaVendaGeralFrag)popFragment(FRAGMENT_GERAL);
            mItensFrag = (PedidoConferenciaItensFrag)popFragment(FRAGMENT_ITEM);
        }

        FloatingActionButton fab = findViewById(R.id.PedidoConferenciaView_SepConcluido);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Validar throws when the record is not ready to finish. The catch below still
                // lets the user go on after confirming.
                try
                {
                    mConferencia.Validar();
                    // End time and status are set only when the user confirms in the dialog, and
                    // salvar(false, true) then saves with ProcessoPedidoSituacao.FINALIZADO.
                    PedidoConferenciaDialog.show(PedidoConferenciaVendaView.this, mConferencia, new PedidoConferenciaDialog.Listener()
                    {
                        @Override
                        public void onFinalizar()
                        {
                            mConferencia.setDataHoraFim(new Date(System.currentTimeMillis()));
                            mConferencia.setStatus(TiposComum.PedidoConferenciaVendaStatus.FINALIZADO);
                            salvar(false, true);
                        }
                    });
                }
                catch(Exception e)
                {
                    // After a failed validation the user can still confirm. That path saves with
                    // ProcessoPedidoSituacao.EMERRO instead of FINALIZADO, so the order's process
                    // status shows the check was finished despite the error. Declining does
                    // nothing, because the negative listener is null.
                    FuncoesUteis.Confirmacao(R.string.Erro, e.getMessage() + "\n" + FuncoesUteis.getString(R.string.confirmacao_deseja_continuar), PedidoConferenciaVendaView.this,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    try
                                    {
                                        PedidoConferenciaDialog.show(PedidoConferenciaVendaView.this, mConferencia, new PedidoConferenciaDialog.Listener()
                                        {
                                            @Override
                                            public void onFinalizar()
                                            {
                                                mConferencia.setDataHoraFim(new Date(System.currentTimeMillis()));
                                                mConferencia.setStatus(TiposComum.PedidoConferenciaVendaStatus.FINALIZADO);
                                                salvar(false, true, TiposComum.ProcessoPedidoSituacao.EMERRO);
                                            }
                                        });

                                    }
                                    catch(Exception e)
                                    {
                                        MensagemView.show(PedidoConferenciaVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                                    }
                                }
                            },
                            null
                    );
                }
            }
        });

        // A missing "id" extra gives 0.
        Integer pedidoId = getIntent().getIntExtra("id", 0);
        // The extra is an ordinal into the submenu type enum, and a missing extra picks its first
        // constant. A value outside the enum's range throws ArrayIndexOutOfBoundsException here.
        mOperacao = PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.values()[getIntent().getIntExtra("operacao", 0)];

        // Only these three constants are handled. Any other constant leaves mEnabled at its
        // default false while the button stays visible.
        switch(mOperacao)
        {
            case EDITAR:
            case INICIAR:
                mEnabled = true;
                break;

            case VISUALIZAR:
                mEnabled = false;
                fab.setVisibility(View.GONE);
                break;
        }

        // Loading comes after the mode is set, so a failed load can still switch mEnabled to false
        // and hide the button.
        carregarPedidoConferencia(pedidoId);

        if(mGeralFrag == null)
        {
            mGeralFrag = new PedidoConferenciaVendaGeralFrag();
        }

        if(mItensFrag == null)
        {
            mItensFrag = new PedidoConferenciaItensFrag();
        }

        // Runs after loading, so the items fragment gets the final enabled state, including a
        // switch to view-only caused by a load failure.
        mItensFrag.setEnabled(mEnabled);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.PedidoConferenciaView_vpPrincipal);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.PedidoConferenciaView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);

        // With Integer.MAX_VALUE, neither page is ever destroyed when the user swipes, so both
        // fragments keep their views.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
        // A first launch opens on the items tab; after recreation the ViewPager keeps the page it
        // restores itself.
        if(!hasSavedInstance())
        {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false shows no menu, so view-only mode offers neither save nor finish.
        if(!mEnabled)
        {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_conferencia, menu);

        MenuItem menuSalvar = menu.findItem(R.id.menu_cadastro_salvar);
        menuSalvar.setOnMenuItemClickListener(this);

        MenuItem menuFinalizar = menu.findItem(R.id.menu_cadastro_finalizar);
        menuFinalizar.setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            case R.id.menu_cadastro_salvar:
                // A plain save: no validation flag and no change to the order's process status,
                // though volume and species are still copied to the order.
                salvar(false, false);
                break;

            case R.id.menu_cadastro_finalizar:
                try
                {
                    // As in the button path, end time and status are set only once the user
                    // confirms in the dialog.
                    mConferencia.Validar();
                    PedidoConferenciaDialog.show(this, mConferencia, new PedidoConferenciaDialog.Listener()
                    {
                        @Override
                        public void onFinalizar()
                        {
                            mConferencia.setDataHoraFim(new Date(System.currentTimeMillis()));
                            mConferencia.setStatus(TiposComum.PedidoConferenciaVendaStatus.FINALIZADO);
                            salvar(false, true);
                        }
                    });
                }
                catch(Exception e)
                {
                    MensagemView.show(PedidoConferenciaVendaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
                break;
        }
        // Returning false lets the click go on to the activity's normal menu handling after the
        // work above.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // When the drawer is open, back goes to the superclass, which handles the drawer.
        if(!isDrawerOpen())
        {
            if(mOperacao == PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.VISUALIZAR)
            {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
            else
            {
                // In EDITAR and INICIAR, leaving needs a confirmation because unsaved changes are
                // dropped; the result is RESULT_CANCELED either way.
                FuncoesUteis.Confirmacao(R.string.cancelar_conferencia, R.string.cancelar_pedido_conferencia_edicao_confirmacao, this,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                setResult(RESULT_CANCELED);
                                PedidoConferenciaVendaView.super.onBackPressed();
                            }
                        }, null);
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Uses FINALIZADO as the order status; that status is applied only when pFinalizar is true.
     */
    private void salvar(final boolean pValidar, final boolean pFinalizar)
    {
        salvar(pValidar, pFinalizar, TiposComum.ProcessoPedidoSituacao.FINALIZADO);
    }

    /**
     * Runs the database work in CustomAsyncTask while it shows the gravando_pedido message.
     * Replication and leaving the screen happen only in onSucesso.
     */
    private void salvar(final boolean pValidar, final boolean pFinalizar, final TiposComum.ProcessoPedidoSituacao status)
    {
        try
        {
            CustomAsyncTask.execute(this, R.string.gravando_pedido, new CustomAsyncTask.CustomAsyncTaskListener()
            {
                @Override
                public void doInBackground() throws Exception
                {
                    // Every caller shown passes pValidar false; the finish paths call Validar
                    // themselves before the dialog.
                    PedidoVendaConferenciaDB.getInstance().Save(mConferencia, pValidar);

                    // The linked order is reloaded by the record's order id, so the copied fields
                    // go onto the stored order, not onto an object already held in memory.
                    Pedido pedido = new Pedido();
                    PedidoDB.getInstance().getPedido(mConferencia.getPedidoInteger(), pedido);
                    pedido.setQtdVolume(mConferencia.getQuantidadeVolume());
                    pedido.setEspecie(mConferencia.getEspecie());
                    if(pFinalizar)
                    {
                        // The enum's ordinal is what gets stored, so reordering the
                        // ProcessoPedidoSituacao constants would change the stored values.
                        pedido.setProcessoStatusInteger(status.ordinal());
                    }
                    PedidoDB.getInstance().Save(pedido);
                }

                @Override
                public void onPreExecute()
                {
                }

                @Override
                public void onSucesso()
                {
                    clearOnResultExtras();

                    // The conferência records are always replicated. The order is added only when
                    // finishing, since only then was its process status changed.
                    ControleReplicacaoEnvioRegistro registro = new ControleReplicacaoEnvioRegistro();
                    registro.BuscaPedidoConferencia();
                    if(pFinalizar)
                    {
                        registro.BuscaPedidos(mConferencia.getPedidoInteger());
                    }

                    // Both callbacks call voltar, so the screen closes even when replication
                    // fails, after the error is shown.
                    registro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
                    {
                        @Override
                        public void OnSucesso()
                        {
                            voltar();
                        }

                        @Override
                        public void OnErro(String pErro)
                        {
                            MensagemView.show(PedidoConferenciaVendaView.this, pErro, MensagemView.MensageTipo.ERRO);
                            voltar();
                        }
                    });
                    registro.execute(PedidoConferenciaVendaView.this);

                }

                @Override
                public void onErro(Exception e)
                {
                }

                @Override
                public void onPostExecute() throws Exception
                {
                }
            });
        }
        catch(Exception e)
        {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onSaveObjects()
    {
        // These are the instances onCreate gets back through popFragment.
        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITEM, mItensFrag);
    }

    /**
     * On failure the error is shown and mConferencia stays the new empty object, never null; the
     * screen then turns view-only so that object is never saved over the real record.
     */
    private void carregarPedidoConferencia(Integer pId)
    {
        try
        {
            mConferencia = new PedidoVendaConferencia();
            PedidoVendaConferenciaDB.getInstance().getPedidoConferencia(pId, mConferencia);
        }
        catch(Exception e)
        {
            Log.e("[PedidoConferenciaView]", "[carregarPedidoConferencia]", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_carregar_pedido, e), MensagemView.MensageTipo.ERRO);
            mEnabled = false;
            findViewById(R.id.PedidoConferenciaView_SepConcluido).setVisibility(View.GONE);
        }
    }

    @Override
    public PedidoVendaConferencia getPedidoVendaConferencia()
    {
        return mConferencia;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_pedido_conferencia_venda_view;
    }
}
