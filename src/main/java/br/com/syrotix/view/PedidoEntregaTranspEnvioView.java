/*
 * Keeps one Controle holding every order with its delivery entries, shared by the two pager tabs.
 * The orders tab reads it through getPedidos and calls editarPedido; the send tab receives the
 * entries of the order in mEditando through carregaPedido. The Controle and both fragment
 * instances are saved with putObject and putFragment and taken back in onCreate; anything not
 * restored is rebuilt from the intent or created new. Sending walks every entry, skips those that
 * are not editable, stops at the first editable entry with no carrier, and otherwise puts the rest
 * in one request with the carrier type and ENVIADO.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioItensFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioPedidosFrag;
import br.com.syrotix.interfaces.PedidoEntregaTranspListener;
import br.com.syrotix.lib.tipo.TiposPedido;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.pedido.PedidoEntrega;
import genericFutura.replicador.controle.ControleReplicacaoGravarEntregas;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Envio por transportadora: os pedidos escolhidos na consulta de envio (extra "pedidos") com os
 * dados de entrega que o servidor devolveu para eles (extra "entregas", JSON). Tocar num pedido abre
 * a aba de envio com a transportadora, a previsão e o número do envio dele; o botão enviar grava
 * tudo no servidor (status ENVIADO) e abre a consulta das entregas da transportadora.
 */
public class PedidoEntregaTranspEnvioView extends NavigationDrawerView implements PedidoEntregaTranspListener {
    /**
     * Keys for the Controle and the two fragments kept across recreation.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    private static final String FRAGMENT_PEDIDOS = "fragment_pedidos";
    private static final String FRAGMENT_ITENS = "fragment_itens";

    /** Um pedido do envio: a linha da consulta (mHash) e os seus dados de entrega. */
    public static class ControleEntrega {
        /**
         * Row from the consultation: its id matches it to the JSON entries, and its nro_pedido
         * names the order in messages and in the subtitle.
         */
        public HashMap<String, String> mHash;
        /**
         * Zero or more entries. An order with no matching JSON object keeps an empty list and adds
         * nothing to the send.
         */
        public ArrayList<PedidoEntrega> mEntregas = new ArrayList<>();
    }

    /**
     * Whole screen state: the orders in intent order, plus the one shown on the send tab (null
     * until one is picked or exibirEntregas defaults it).
     */
    private static class Controle {
        public ArrayList<ControleEntrega> mPedidos = new ArrayList<>();
        public ControleEntrega mEditando;
    }

    private Controle mControle;
    private PedidoEntregaTranspEnvioPedidosFrag mPedidosFrag;
    private PedidoEntregaTranspEnvioItensFrag mItensFrag;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasSavedInstance()) {
            mControle = (Controle) popObject(OBJECT_CONTROLE);
            mPedidosFrag = (PedidoEntregaTranspEnvioPedidosFrag) popFragment(FRAGMENT_PEDIDOS);
            mItensFrag = (PedidoEntregaTranspEnvioItensFrag) popFragment(FRAGMENT_ITENS);
        }
        // Restored objects win; whatever was not restored is built from the intent or created new,
        // so the pager always has both fragments.
        if (mControle == null)
            mControle = carregarPedidos(getIntent());
        if (mPedidosFrag == null)
            mPedidosFrag = new PedidoEntregaTranspEnvioPedidosFrag();
        if (mItensFrag == null)
            mItensFrag = new PedidoEntregaTranspEnvioItensFrag();

        mViewPager = findViewById(R.id.PedidoEntregaTranspEnvioView_vpMain);
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // Keeps the page next to the current one alive, so with two pages both fragments stay
        // created while switching tabs.
        mViewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.PedidoEntregaTranspEnvioView_tabLayout)).setupWithViewPager(mViewPager);

        // A aba de envio mostra o pedido em edição (o primeiro, se nenhum foi tocado).
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 is the send tab; selecting it refreshes the tab with the order being
                // edited.
                if (position == 1)
                    exibirEntregas();
            }
        });

        findViewById(R.id.PedidoEntregaTranspEnvioView_fabEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_entrega_transp_envio_view;
    }

    /** A tela é singleTask: um novo envio chega aqui com novos pedidos. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("pedidos")) {
            // The Controle is replaced before recreate rebuilds the screen, so the rebuilt screen
            // works on the new orders.
            mControle = carregarPedidos(intent);
            recreate();
        }
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONTROLE, mControle);
        putFragment(FRAGMENT_PEDIDOS, mPedidosFrag);
        putFragment(FRAGMENT_ITENS, mItensFrag);
        super.onSaveObjects();
    }

    /** Junta cada pedido aos seus dados de entrega (objetos {ID, FK_TRANSPORTADORA, DATA_PREVISAO, NRO_ENVIO, EDITAVEL}). */
    @SuppressWarnings("unchecked")
    private Controle carregarPedidos(Intent intent) {
        Controle controle = new Controle();
        ArrayList<HashMap<String, String>> pedidos = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pedidos");
        try {
            // Each order collects every JSON object whose ID equals its id string: ID 42 becomes
            // "42" and matches the row with id "42". The array is scanned once per order.
            JSONArray entregas = new JSONArray(intent.getStringExtra("entregas"));
            for (HashMap<String, String> pedido : pedidos) {
                ControleEntrega controleEntrega = new ControleEntrega();
                controleEntrega.mHash = pedido;
                for (int i = 0; i < entregas.length(); i++) {
                    JSONObject dados = entregas.getJSONObject(i);
                    if (String.valueOf(dados.getLong("ID")).equals(pedido.get("id")))
                        controleEntrega.mEntregas.add(getEntrega(dados));
                }
                controle.mPedidos.add(controleEntrega);
            }
        } catch (Exception e) {
            // An exception anywhere, such as a missing extra or a date that will not parse, ends
            // the loop. Orders already added stay, the rest are left out, and the message is
            // shown.
            Log.e(getClass().getSimpleName(), "carregarPedidos", e);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return controle;
    }

    private PedidoEntrega getEntrega(JSONObject dados) throws Exception {
        PedidoEntrega entrega = new PedidoEntrega();
        // ID is narrowed from long to int.
        entrega.setPedidoInteger((int) dados.getLong("ID"));
        // An entry without EDITAVEL counts as editable.
        entrega.setEditavel(dados.optBoolean("EDITAVEL", true));
        if (!dados.isNull("DATA_PREVISAO"))
            entrega.setDataPrevisao(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dados.getString("DATA_PREVISAO")));
        if (!dados.isNull("NRO_ENVIO"))
            entrega.setNroEnvio(dados.getString("NRO_ENVIO"));
        // A null carrier leaves the field unset as well, and enviar then reports it before sending
        // anything.
        if (!dados.isNull("FK_TRANSPORTADORA")) {
            try {
                entrega.setFk_TransportadoraInteger((int) dados.getLong("FK_TRANSPORTADORA"));
            } catch (Exception e) {
                // Transportadora ainda não recebida no aparelho: fica em branco para ser escolhida.
                Log.d(getClass().getSimpleName(), FuncoesUteis.getExceptionMessage(e));
            }
        }
        return entrega;
    }

    @Override
    public ArrayList<ControleEntrega> getPedidos() {
        return mControle.mPedidos;
    }

    @Override
    public void editarPedido(ControleEntrega pedido) {
        // Selecting the page already shown fires no page change, so in that case the send tab is
        // refreshed directly.
        mControle.mEditando = pedido;
        if (mViewPager.getCurrentItem() == 1)
            exibirEntregas();
        else
            mViewPager.setCurrentItem(1);
    }

    private void exibirEntregas() {
        // With nothing chosen, the first order is edited. An empty list leaves mEditando null, and
        // the method returns.
        if (mControle.mEditando == null && !mControle.mPedidos.isEmpty())
            mControle.mEditando = mControle.mPedidos.get(0);
        // Loading is skipped while the fragment has no view yet; onPageSelected calls this again
        // when the tab is shown.
        if (mControle.mEditando == null || mItensFrag.getView() == null)
            return;
        getSupportActionBar().setSubtitle(getString(R.string.Pedido) + " " + mControle.mEditando.mHash.get("nro_pedido"));
        // The fragment receives the same list object that enviar reads later.
        mItensFrag.carregaPedido(mControle.mEditando.mEntregas);
    }

    private void enviar() {
        clearFocus();

        ControleReplicacaoGravarEntregas controle = new ControleReplicacaoGravarEntregas();
        boolean temEntrega = false;
        for (ControleEntrega pedido : mControle.mPedidos) {
            for (PedidoEntrega entrega : pedido.mEntregas) {
                // Entries marked as not editable are neither checked nor sent.
                if (!entrega.getEditavel())
                    continue;
                // One editable entry without a carrier stops the whole send, even if earlier
                // entries were already added. With two orders where the second lacks a carrier,
                // nothing is sent.
                if (entrega.getFk_TransportadoraInteger() == null) {
                    MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.entrega_informe_transportadora, pedido.mHash.get("nro_pedido")),
                            MensagemView.MensageTipo.ERRO);
                    return;
                }
                controle.addEntrega(entrega);
                temEntrega = true;
            }
        }
        // Every entry locked, or no entries at all, leaves nothing to send.
        if (!temEntrega) {
            MensagemView.show(this, R.string.entrega_nenhum_envio, MensagemView.MensageTipo.ERRO);
            return;
        }

        // Type and status go as ordinals of TiposPedido, so the order of the enum constants
        // matters.
        controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.TRANSPORTADORA.ordinal());
        controle.setStatus(TiposPedido.PedidoEntregaStatus.ENVIADO.ordinal());
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                Toast.makeText(PedidoEntregaTranspEnvioView.this, R.string.entrega_pedidos_enviados, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(PedidoEntregaTranspEnvioView.this, PedidoEntregaTranspEntregaConsultaView.class));
                finish();
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoEntregaTranspEnvioView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        controle.execute(this);
    }

    /**
     * Serves the two fragment instances held in fields instead of creating new ones, so the tabs
     * and editarPedido work on the same objects.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the orders tab; any other position is the send tab.
            return position == 0 ? mPedidosFrag : mItensFrag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.entrega_aba_pedidos : R.string.entrega_aba_envio);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
