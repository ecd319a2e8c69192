/*
 * Screen that shows, in two fixed tabs, the log and the delivery data of one sales order whose id
 * comes from the PEDIDO_ID extra. Results and the query objects live in a Controle instance that
 * is saved and restored along with the fragments, so they outlast recreation. The log fragment
 * receives this activity as its listener; onActivityExecutarServidor runs the log query and, only
 * after it succeeds, the delivery query. Each result is stored in Controle and then pushed to its
 * fragment.
 */
package br.com.syrotix.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.fragment.consultaservidor.PedidoVendaEntregaFrag;
import br.com.syrotix.fragment.consultaservidor.PedidoVendaLogFrag;
import br.com.syrotix.fragment.movimentacao.interfaces.IPedidoVendaLogs;
import br.com.syrotix.replicador.consulta.PedidoVendaEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoVendaLogView extends NavigationDrawerView implements IPedidoVendaLogs {

    public static final String PEDIDO_ID = "pedido_id_log";
    public static final String FRAGMENT_LOG = "fragment_log";
    public static final String FRAGMENT_ENTREGA = "fragment_entrega";
    /**
     * Key for the Controle object in onSaveObjects and createFragments.
     */
    private static final String CONTROLE_CONSULTA = "controle_consulta";

    private PedidoVendaLogFrag mLog;
    private PedidoVendaEntregaFrag mEntrega;
    private Controle mControle;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments must exist before the pager, because the adapter returns mLog and mEntrega
        // directly.
        createFragments();
        createViewPager();
    }

    @Override
    protected void onSaveObjects() {
        putFragment(FRAGMENT_LOG, mLog);
        putFragment(FRAGMENT_ENTREGA, mEntrega);
        putObject(CONTROLE_CONSULTA, mControle);
    }

    private void executeConsulta() {
        // Each run creates a new query object that replaces the previous one in Controle, so
        // getConsultaLog returns the latest.
        mControle.mConsultaLog = new PedidoVendaLogConsultaServidor();
        mControle.mConsultaLog.setId(getPedidoId());
        mControle.mConsultaLog.setActivity(this);
        mControle.mConsultaLog.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                mControle.setLog(mControle.mConsultaLog.getResultado());

                mLog.atualizarFragment(mControle.getLog());

                // Chained here so the delivery query starts only after the log result arrives; a
                // failed log query shows the error and never starts it.
                executeConsultaEntrega();
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(PedidoVendaLogView.this, pErro, MensagemView.MensageTipo.ERRO);
            }
        });

        mControle.mConsultaLog.consultar();
    }

    private void executeConsultaEntrega() {
        mControle.mConsultaEntrega = new PedidoVendaEntregaConsultaServidor();
        mControle.mConsultaEntrega.setId(getPedidoId());
        mControle.mConsultaEntrega.setActivity(this);
        mControle.mConsultaEntrega.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                mControle.setEntrega(mControle.mConsultaEntrega.getResultado());

                // The result is stored in Controle before the fragment is updated, so a recreated
                // screen can read it through getEntrega.
                mEntrega.atualizarFragment(mControle.getEntrega());
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(PedidoVendaLogView.this, pErro, MensagemView.MensageTipo.ERRO);
            }
        });

        mControle.mConsultaEntrega.consultar();
    }

    private void createViewPager() {
        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.VendaLogView_vpPrincipal);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.VendaLogView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);

        ((TabLayout) findViewById(R.id.VendaLogView_tabLayout)).setTabMode(TabLayout.MODE_FIXED);
    }

    private void createFragments() {
        if (hasSavedInstance()) {
            // Restored values may still be null; each missing one is created below.
            mControle = (Controle) popObject(CONTROLE_CONSULTA);
            mEntrega = (PedidoVendaEntregaFrag) popFragment(FRAGMENT_ENTREGA);
            mLog = (PedidoVendaLogFrag) popFragment(FRAGMENT_LOG);
        }

        if (mControle == null)
            mControle = new Controle();

        if (mEntrega == null) {
            mEntrega = new PedidoVendaEntregaFrag();
            // Order id and listener are set only on newly created fragments, not on restored ones.
            mEntrega.setPedidoId(getPedidoId());
        }

        if (mLog == null) {
            mLog = new PedidoVendaLogFrag();
            mLog.setPedidoVendaListener(this);
        }
    }

    public Integer getPedidoId() {
        // Without the extra the id is null, and that null is what the queries and the delivery
        // fragment receive.
        if (!getIntent().hasExtra(PEDIDO_ID))
            return null;

        return getIntent().getExtras().getInt(PEDIDO_ID);
    }

    @Override
    public void onActivityExecutarServidor() {
        executeConsulta();
    }

    @Override
    public void saveLog(ArrayList<HashMap<String, String>> pConsultaValues) {
        mControle.setLog(pConsultaValues);
    }

    @Override
    public void saveEntrega(ArrayList<HashMap<String, String>> pConsultaValues) {
        mControle.setEntrega(pConsultaValues);
    }

    @Override
    public ArrayList<HashMap<String, String>> getLog() {
        return mControle.getLog();
    }

    @Override
    public ArrayList<HashMap<String, String>> getEntrega() {
        return mControle.getEntrega();
    }

    @Override
    public PedidoVendaLogConsultaServidor getConsultaLog() {
        return mControle.mConsultaLog;
    }

    @Override
    public PedidoVendaEntregaConsultaServidor getConsultaEntrega() {
        return mControle.mConsultaEntrega;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_venda_log_view;
    }

    /**
     * Holds query results and query objects; as a static nested class it keeps no hidden reference
     * to the activity while stored through putObject.
     */
    public static class Controle {
        ArrayList<HashMap<String, String>> mLog;
        ArrayList<HashMap<String, String>> mEntrega;

        public PedidoVendaLogConsultaServidor mConsultaLog;
        public PedidoVendaEntregaConsultaServidor mConsultaEntrega;

        public ArrayList<HashMap<String, String>> getLog() {
            return mLog;
        }

        public void setLog(ArrayList<HashMap<String, String>> pLog) {
            mLog = pLog;
        }

        public ArrayList<HashMap<String, String>> getEntrega() {
            return mEntrega;
        }

        public void setEntrega(ArrayList<HashMap<String, String>> pEntrega) {
            mEntrega = pEntrega;
        }
    }

    /**
     * Page 0 is the log and page 1 the delivery; titles are upper-cased in the app locale.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mLog;
                case 1:
                    return mEntrega;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.LogPedido).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.EntregaPedido).toUpperCase(FuncoesUteis.getLocale());
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
