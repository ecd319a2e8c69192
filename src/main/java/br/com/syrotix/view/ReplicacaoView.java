/*
 * Shows replication status in two fragments, one for items waiting to be sent and one for received
 * items. The user can refresh them, send all pending records, or wipe the app's data. The activity
 * binds to ReplicadorService in onResume and unbinds in onStop. On connection it hands the service
 * interface to both fragments and starts a refresh that reposts itself every 15 seconds through
 * HandlerInterface, with the activity as the Runnable. With a pager in the layout the fragments
 * are created or restored and shown as tabs, and otherwise they are taken from fragment slots in
 * the layout.
 */
package br.com.syrotix.view;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.fragment.replicacao.ReplicacaoOutrasAguardandoEnvioInfoFrag;
import br.com.syrotix.fragment.replicacao.ReplicacaoReceberFrag;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.replicador.br.controle.ReplicadorServiceInterface;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;

public class ReplicacaoView extends NavigationDrawerView implements View.OnClickListener, ServiceConnection, Runnable {
    /**
     * Keys used by onSaveObjects and IniciaFragments to store and recover the pager's fragment
     * instances.
     */
    private static final String FRAGMENT_OUTRAS_INFO = "fragment_outras_info";
    private static final String FRAGMENT_OUTRAS_INFO_NOTIFICACAO = "fragment_outras_info_notificacao";
    private static final String FRAGMENT_RECEBER = "fragment_receber";

    /**
     * The activity is its own ServiceConnection. This alias is what bindService and unbindService
     * both receive.
     */
    private final ServiceConnection Conexao = this;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null,
     * atualizarDados only shows an error.
     */
    private ReplicadorServiceInterface Interface = null;

    private ReplicacaoOutrasAguardandoEnvioInfoFrag aguardandoEnvioOutrasInfo;
    private ReplicacaoReceberFrag receberFrag;

    private SectionsPagerAdapter mSectionsPagerAdapter, notificacaoOutrasInfomSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Created during construction on the main thread, so posted refreshes run there. onStop
     * removes the pending one.
     */
    private Handler HandlerInterface = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_replicacao_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IniciaFragments();
        IniciaComponents();
    }

    private void IniciaFragments() {
        // Whether the inflated layout contains the pager decides between tab mode and fixed
        // fragment mode.
        if (findViewById(R.id.ReplicacaoView_vpPrincipal) != null) {
            // On recreation the instances saved by onSaveObjects are reused, and any that come
            // back null are created below.
            if (hasSavedInstance()) {
                aguardandoEnvioOutrasInfo = (ReplicacaoOutrasAguardandoEnvioInfoFrag) popFragment(FRAGMENT_OUTRAS_INFO);
                receberFrag = (ReplicacaoReceberFrag) popFragment(FRAGMENT_RECEBER);
            }

            if (aguardandoEnvioOutrasInfo == null) {
                aguardandoEnvioOutrasInfo = new ReplicacaoOutrasAguardandoEnvioInfoFrag();
            }

            if (receberFrag == null) {
                receberFrag = new ReplicacaoReceberFrag();
            }

            // Built after both fragments are set, because the adapter constructor captures them.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager = findViewById(R.id.ReplicacaoView_vpPrincipal);
            TabLayout tabLayout = findViewById(R.id.ReplicacaoView_tabLayout);
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            mViewPager.setAdapter(mSectionsPagerAdapter);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Without a pager, the fragments are the ones declared in the layout. If an id is not
            // found the field is null.
            aguardandoEnvioOutrasInfo = (ReplicacaoOutrasAguardandoEnvioInfoFrag) fragmentManager.findFragmentById(R.id.ReplicacaoView_fragOutrasInfo);
            receberFrag = (ReplicacaoReceberFrag) fragmentManager.findFragmentById(R.id.ReplicacaoView_fragReceber);
        }
    }

    @Override
    protected void onSaveObjects() {
        // Only pager mode saves fragments, which matches the restore in IniciaFragments.
        if (findViewById(R.id.ReplicacaoView_vpPrincipal) != null) {
            putFragment(FRAGMENT_OUTRAS_INFO, aguardandoEnvioOutrasInfo);
            putFragment(FRAGMENT_RECEBER, receberFrag);
        }

        super.onSaveObjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flag 0 means no BIND_AUTO_CREATE, so the connection comes only while the service is
        // running.
        bindService(new Intent(this, ReplicadorService.class), Conexao, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(Conexao);
        // The periodic refresh stops with the binding; the next onServiceConnected starts it again.
        HandlerInterface.removeCallbacks(this);
    }

    public void IniciaComponents() {
        findViewById(R.id.ReplicacaoView_fabZerar).setOnClickListener(this);
        findViewById(R.id.ReplicacaoView_fabAtualizar).setOnClickListener(this);
        findViewById(R.id.ReplicacaoView_fabEnviarTudo).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ReplicacaoView_fabAtualizar) {
            // A manual refresh passes false so it does not start a second 15-second loop beside
            // the one started on connection.
            atualizarDados(false);
        }

        if (view.getId() == R.id.ReplicacaoView_fabZerar) {
            // Wiping runs only after the user confirms. The cancel listener is null, so cancelling
            // does nothing more.
            FuncoesUteis.Confirmacao(R.string.limpar_dados_aplicativo, R.string.limpar_dados_aplicativo_confirmacao, this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            zerarDados();
                        }
                    }, null);
        }

        if (view.getId() == R.id.ReplicacaoView_fabEnviarTudo) {
            sendAll();
        }
    }

    private void sendAll() {
        ControleReplicacaoEnvioRegistro registro = new ControleReplicacaoEnvioRegistro();
        // Both clears happen before BuscaRegistroPendente, which decides whether anything is sent.
        registro.clearRegistros();
        registro.clearRegistrosRecalculo();

        // When BuscaRegistroPendente returns false no send starts and only a notice is shown.
        if (registro.BuscaRegistroPendente()) {
            registro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    try {
                        // Refreshes once with false, so no new loop starts. If the refresh throws,
                        // its message is shown as an error instead of the success notice.
                        atualizarDados(false);
                        MensagemView.show(ReplicacaoView.this, R.string.registros_replicados_sucesso, MensagemView.MensageTipo.AVISO);
                    } catch (Exception e) {
                        MensagemView.show(ReplicacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String mensagem) {
                    MensagemView.show(ReplicacaoView.this, R.string.erro_enviar_registros, MensagemView.MensageTipo.ERRO);
                }
            });
            registro.execute(this);
        } else {
            MensagemView.show(this, R.string.sem_registros_para_envio, MensagemView.MensageTipo.AVISO);
        }
    }

    /**
     * Entry point for HandlerInterface. Each run refreshes and schedules the next one, giving a
     * refresh every 15 seconds until onStop removes it.
     */
    public void run() {
        atualizarDados(true);
    }

    private void zerarDados() {
        try {
            // If either call throws, the exception message is shown instead of restarting.
            FuncoesUteis.limparDadosApp();
            FuncoesUteis.reiniciarApp(this);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void atualizarDados(boolean agendarNovaAtualizacao) {
        // Checked first, so without the service no fragment is refreshed and no further refresh is
        // scheduled, and the periodic loop ends here until a new connection.
        if (Interface == null) {
            MensagemView.show(this, R.string.erro_localizar_servico_replicacao, MensagemView.MensageTipo.ERRO);
            return;
        }

        if (receberFrag != null) {
            receberFrag.atualizarDados();
        }

        //Envio
        if (aguardandoEnvioOutrasInfo != null) {
            aguardandoEnvioOutrasInfo.atualizarDados();
        }

        if (agendarNovaAtualizacao) {
            // 15 * 1000 ms is 15 seconds.
            HandlerInterface.postDelayed(this, 15 * 1000);
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Both fragments are used here without a null check, so IniciaFragments must have set them
        // before the service connects.
        Interface = ((ReplicadorService.ReplicadorBinder) service).getInterface();
        receberFrag.setInterface(Interface);
        aguardandoEnvioOutrasInfo.setInterface(Interface);
        // Starts the periodic refresh loop.
        atualizarDados(true);
    }

    public void onServiceDisconnected(ComponentName name) {
        // Only the interface is cleared. A refresh already posted will find it null, show an error
        // and not reschedule.
        Interface = null;
    }

    /**
     * Pairs a pager fragment with its tab title.
     */
    private class FragmentItem {
        private final Fragment mFragment;
        private final String mTitle;

        public FragmentItem(Fragment fragment, String title) {
            mFragment = fragment;
            mTitle = title;
        }

        public Fragment getFragment() {
            return mFragment;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Fixed two-tab order, with waiting-to-send first and received second.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<FragmentItem> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles are upper-cased using the locale from FuncoesUteis.getLocale rather than the
            // device default.
            mFragments.add(new FragmentItem(aguardandoEnvioOutrasInfo, getString(R.string.AguardandoEnvio).toUpperCase(FuncoesUteis.getLocale())));
            mFragments.add(new FragmentItem(receberFrag, getString(R.string.Receb).toUpperCase(FuncoesUteis.getLocale())));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances every time. FragmentPagerAdapter calls this only when it
            // has no fragment stored for that position.
            return mFragments.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }
    }
}
