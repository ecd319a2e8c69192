/*
 * Runs the screen that checks a sales order's conferência record and writes the checked results
 * back to the order. onCreate restores or creates the two tab fragments, reads the record id and
 * operation from the intent, and loads the record. It then builds a two-tab pager over the
 * fragments, which reach the shared record through getPedidoVendaConferencia. The floating button
 * and the finalize menu item both validate the record and confirm through a dialog, then call
 * salvar. salvar writes the record, copies its totals and checked quantities into the order, saves
 * the order in the background, and then replicates both and calls voltar.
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
import genericFutura.model.pedido.PedidoItem;
import genericFutura.model.pedido.PedidoVendaConferencia;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;

import java.util.Date;

/**
 * Acts as its own menu click listener and as the PedidoConferenciaVendaListener that hands the
 * loaded record to the fragments; getLayoutId supplies the layout whose views onCreate looks up.
 */
public class PedidoConferenciaEntregaView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, PedidoConferenciaVendaListener
{
    /**
     * Keys used by onSaveObjects to store the fragments and by onCreate to read them back with
     * popFragment; both sides must use the same string for a fragment to survive recreation.
     */
    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITEM = "fragment_item";

    //region VARIÁVEIS

    private PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo mOperacao;

    /**
     * Record loaded in carregarPedidoConferencia; the same instance is handed to the fragments,
     * stamped on finalize and written by salvar.
     */
    private PedidoVendaConferencia mConferencia;
    private PedidoConferenciaVendaItem mConferenciaItem;
    /**
     * True only for EDITAR and INICIAR, and cleared again if loading fails; it controls whether
     * the menu appears and is passed to the items fragment.
     */
    private boolean mEnabled;

    /**
     * {@link FragmentPagerAdapter} que irá retornar os filhos referente ao Layout.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * {@link ViewPager} para conter as TABs e Fragmentos.
     */
    private ViewPager mViewPager;

    /**
     * Fragmento de dados gerais e finalizadores.
     */
    private PedidoConferenciaVendaGeralFrag mGeralFrag;

    /**
     * Fragmento de itens e botões de entrada.
     */
    private PedidoConferenciaItensFrag mItensFrag;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation the stored fragments are reused so the pager shows the same instances; on
        // a fresh start both stay null and are created further down.
        if (this.hasSavedInstance()) {
            mGeralFrag = (PedidoConferenciaVendaGeralFrag) this.popFragment(FRAGMENT_GERAL);
            mItensFrag = (PedidoConferenciaItensFrag) this.popFragment(FRAGMENT_ITEM);
        }


        // Same validate, confirm and finalize flow as the finalize menu item; an exception from
        // Validar is shown as an error and the dialog never opens.
        FloatingActionButton fab = findViewById(R.id.PedidoConferenciaView_SepConcluido);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // Exige validação dos dados informados.
                    mConferencia.Validar();

                    // End time and status are set only once the user confirms in the dialog, so
                    // a failed check or a cancel leaves both unchanged.
                    PedidoConferenciaDialog.show(PedidoConferenciaEntregaView.this, mConferencia, new PedidoConferenciaDialog.Listener(){
                        @Override
                        public void onFinalizar()
                        {
                            mConferencia.setDataHoraFim(new Date(System.currentTimeMillis()));
                            mConferencia.setStatus(TiposComum.PedidoConferenciaVendaStatus.FINALIZADO);
                            salvar(false, true);
                        }
                    });
                } catch (Exception e)
                {
                    MensagemView.show(PedidoConferenciaEntregaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        });

        // Recupera o Id para carregar o Pedido de Conferencia.
        Integer id = getIntent().getIntExtra("id", 0);

        // Informa a operação da tela.
        mOperacao = PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.values()[getIntent().getIntExtra("operacao", 0)];
        // The operation extra is used as an ordinal into the enum, so a missing extra means the
        // first constant and an index outside the enum throws; a missing id extra becomes 0.
        switch (mOperacao)
        {
            case EDITAR:
            case INICIAR:
            {
                mEnabled = true;
                break;
            }
            // View-only mode hides the finish button; because the switch has no default, any other
            // constant also leaves mEnabled at its default false while keeping the button.
            case VISUALIZAR:
            {
                mEnabled = false;
                ((FloatingActionButton) findViewById(R.id.PedidoConferenciaView_SepConcluido)).setVisibility(View.GONE);
                break;
            }
        }

        // Carrega o objeto do Banco de Dados.
        carregarPedidoConferencia(id);

        // Fragments are created only when recreation did not restore them.
        if (mGeralFrag == null)
            mGeralFrag = new PedidoConferenciaVendaGeralFrag();

        if (mItensFrag == null)
            mItensFrag = new PedidoConferenciaItensFrag();

        // Runs after carregarPedidoConferencia, so a load failure that cleared mEnabled also
        // reaches the items fragment.
        mItensFrag.setEnabled(mEnabled);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Configura o ViewPager com o mSectionPagerAdapter.
        mViewPager = findViewById(R.id.PedidoConferenciaView_vpPrincipal);
        // The adapter serves the activity's own fragment fields, not new instances per page.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.PedidoConferenciaView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);

        // Mantém a pagina do memso jeito por todos os espaços.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

        // A fresh start opens tab 1, the items tab; after recreation the pager keeps the page it
        // restored.
        if (!hasSavedInstance())
            mViewPager.setCurrentItem(1);
    }

    //region MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, so view-only mode offers no save or finalize.
        if (!mEnabled) return false;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conferencia, menu);
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
        menu.findItem(R.id.menu_cadastro_finalizar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Save writes the record without validating or finalizing; finalize follows the same path
        // as the floating button.
        switch (item.getItemId())
        {
            case R.id.menu_cadastro_salvar:
            {
                salvar(false, false);
                break;
            }
            case R.id.menu_cadastro_finalizar:
            {
                try
                {
                    mConferencia.Validar();

                    PedidoConferenciaDialog.show(this, mConferencia, new PedidoConferenciaDialog.Listener() {
                        @Override
                        public void onFinalizar() {
                            mConferencia.setDataHoraFim(new Date(System.currentTimeMillis()));
                            mConferencia.setStatus(TiposComum.PedidoConferenciaVendaStatus.FINALIZADO);
                            salvar(false, true);
                        }
                    });
                } catch (Exception e)
                {
                    MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }

                break;
            }
        }
        // Returns false for every item, including the two handled above.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed by the base class; view-only mode leaves at once with
        // RESULT_CANCELED; editing modes leave only after the user confirms, and declining the
        // confirmation does nothing.
        if (isDrawerOpen())
        {
            super.onBackPressed();
        } else
        {
            if (mOperacao == PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.VISUALIZAR)
            {
                PedidoConferenciaEntregaView.this.setResult(RESULT_CANCELED);
                PedidoConferenciaEntregaView.super.onBackPressed();
            }
            else
            {
                FuncoesUteis.Confirmacao(R.string.cancelar_conferencia, R.string.cancelar_pedido_conferencia_edicao_confirmacao, this, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PedidoConferenciaEntregaView.this.setResult(RESULT_CANCELED);
                        PedidoConferenciaEntregaView.super.onBackPressed();
                    }
                }, null);
            }
        }
    }

    //endregion

    //region PERSITÊNCIA

    private void salvar(final boolean validar, final boolean finalizar)
    {
        // validar is forwarded to the record's Save; finalizar also marks the order's process
        // status. In this class every call passes false for validar.
        try
        {
            CustomAsyncTask.execute(this, R.string.gravando_pedido, new CustomAsyncTask.CustomAsyncTaskListener()
            {
                @Override
                public void onPreExecute() {}

                @Override
                public void doInBackground() throws Exception
                {
                    // Grava a conferência.
                    PedidoVendaConferenciaDB.getInstance().Save(mConferencia, validar);

                    // A new order object is filled from the database by the record's order id, so
                    // the changes below start from the stored order.
                    Pedido pedido = new Pedido();
                    //Monta o Pedido conferido entrega.
                    PedidoDB.getInstance().getPedido(mConferencia.getPedidoInteger(), pedido);

                    pedido.setQtdVolume(mConferencia.getQuantidadeVolume());
                    pedido.setEspecie(mConferencia.getEspecie());

                    // Distribui a quantidade conferida entre os itens do pedido com o mesmo produto.
                    for (PedidoConferenciaVendaItem item : mConferencia.getPedidoConferenciaItens()) {
                        // Each checked quantity is spread over the order items with the same
                        // product, in list order. Example: 10 checked with items of 6 and 8 gives
                        // the first 6, leaving 4, then the second 4, leaving 0; any later match
                        // gets 0. Items whose product is not in the record keep their stored
                        // value.
                        Float qtde = item.getQuantidadeConferida();

                        for (PedidoItem itemPed : pedido.getPedidoItens()) {

                            if (item.getProdutoInteger() == itemPed.getProdutoInteger().intValue()) {
                                // Strict comparison: when the item quantity equals what is left,
                                // the else branch assigns all of it and the remainder becomes 0.
                                if (itemPed.getQuantidade() < qtde) {
                                    itemPed.setQuantidadeConfEntrega(itemPed.getQuantidade());
                                    qtde = qtde - itemPed.getQuantidade();
                                } else {
                                    itemPed.setQuantidadeConfEntrega(qtde);
                                    qtde = 0f;
                                }


                            }
                        }
                    }

                    // Only the finalize path sets the order's process status, using the ordinal of
                    // PedidoSeparacaoStatus.FINALIZADO.
                    if (finalizar) {
                        pedido.setProcessoStatusInteger(TiposComum.PedidoSeparacaoStatus.FINALIZADO.ordinal());
                    }
                    // The record is saved first, then the order, as two separate writes.
                    PedidoDB.getInstance().Save(pedido);
                }

                @Override
                public void onSucesso()
                {
                    PedidoConferenciaEntregaView.this.clearOnResultExtras();

                    // After a successful save, replication is queued for the records of this kind
                    // and for this order. Both its success and error handlers call voltar, so the
                    // screen closes either way, showing the error first when there is one.
                    ControleReplicacaoEnvioRegistro replicador = new ControleReplicacaoEnvioRegistro();
                    replicador.BuscaPedidoConferencia();
                    replicador.BuscaPedidos(mConferencia.getPedidoInteger());
                    replicador.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
                    {
                        @Override
                        public void OnSucesso()
                        {
                            voltar();
                        }

                        @Override
                        public void OnErro(String e)
                        {
                            MensagemView.show(PedidoConferenciaEntregaView.this, e, MensagemView.MensageTipo.ERRO);
                            voltar();
                        }
                    });
                    replicador.execute(PedidoConferenciaEntregaView.this);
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
        } catch (Exception e)
        {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Stores both fragments under the keys that onCreate reads back with popFragment.
     */
    @Override
    protected void onSaveObjects() {
        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITEM, mItensFrag);
    }

    private void carregarPedidoConferencia(Integer id)
    {
        try
        {
            // The object is assigned before loading, so after a load error mConferencia is still
            // non-null, though it may be partly filled; the catch leaves it view-only.
            mConferencia = new PedidoVendaConferencia();
            PedidoVendaConferenciaDB.getInstance().getPedidoConferencia(id, mConferencia);
        } catch (Exception e)
        {
            Log.e("[PedidoConferenciaView]", "[carregarPedidoConferencia]", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_carregar_pedido, e), MensagemView.MensageTipo.ERRO);
            // Nothing read may be saved over the real record: the screen turns view-only.
            mEnabled = false;
            findViewById(R.id.PedidoConferenciaView_SepConcluido).setVisibility(View.GONE);
        }
    }

    //endregion

    //region IMPLEMENTAÇÃO INTERFACES

    @Override
    public PedidoVendaConferencia getPedidoVendaConferencia() {
        // Returns the activity's own instance, not a copy, so changes made through it are what
        // salvar writes.
        return this.mConferencia;
    }

    //endregion

    //region ABAS

    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Position 0 is the general tab and 1 the items tab; the null fallback is never asked for
         * while getCount returns 2.
         */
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
        public CharSequence getPageTitle(int position) {
            switch (position)
            {
                case 0:
                    // Titles are upper-cased with the locale from FuncoesUteis, so they match the
                    // app's locale setting.
                    return getString(R.string.Pedido).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle.
            return 2;
        }
    }

    //endregion

    @Override
    public int getLayoutId()
    {
        // Layout containing the floating button, tab layout and pager that onCreate looks up by
        // id.
        return R.layout.activity_pedido_conferencia_venda_view;
    }
}
