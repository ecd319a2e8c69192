/*
 * Lists own-delivery orders that are being sent, fetched from the server by a
 * PedidoControleEntregaConsultaServidor, and lets the user build a selection to hand to
 * PedidoEntregaPropriaEnvioView. Two ViewPager tabs show the query rows and the selected orders.
 * The query, the selection and both fragments are kept in a Controle and saved objects, so
 * onCreate restores them after a recreation. The first query runs from onResume, guarded by
 * mConsultar, with default filters, and the filter dialog re-runs it through onSetFiltro. Orders
 * are toggled into the selection by addRemoveLista, both through PedidoEntregaPropriaEnvioListener
 * and for each order a QR scan verifies, and a badge shows the selection's size.
 */
package br.com.syrotix.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoControleEntregaFiltrosDialog;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaPropriaEnvioConsultaPedidoFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaPropriaEnvioConsultaPrincipalFrag;
import br.com.syrotix.interfaces.PedidoEntregaPropriaEnvioListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoControleEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.TJSONArray;
import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoVerificarPedidoEntregaArray;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PedidoEntregaPropriaEnvioConsultaView extends NavigationDrawerView
        implements View.OnClickListener, PedidoEntregaPropriaEnvioListener, FiltrosDialog.FiltrosDialogListener {

    /**
     * Keys under which onSaveObjects stores, and onCreate pops, the Controle and both fragment
     * instances.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    private static final String FRAGMENT_PRINCIPAL = "fragment_principal";
    private static final String FRAGMENT_PEDIDOS = "fragment_pedidos";
    /**
     * Request code for the QR scanner; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_QR_CODE = 2;

    /**
     * Holds all state that must survive a recreation; it is assigned only in onCreate.
     */
    private Controle mControle;

    private PedidoEntregaPropriaEnvioConsultaPrincipalFrag mEntregaPropriaPrincipalFrag;
    private PedidoEntregaPropriaEnvioConsultaPedidoFrag mEntregaPropriaPedidosFrag;

    /**
     * Makes the next onResume run iniciarConsulta. It is set by iniciaComponentes, so on every
     * onCreate, and before opening the send screen; it is cleared after each onResume and by a QR
     * result.
     */
    private boolean mConsultar ;

    /**
     * Rows of the current query, or null while no query has produced a result; callers check for
     * null before using it.
     */
    public ArrayList<HashMap<String, String>> getResultado() {
        return mControle.mConsulta.getResultado();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreation restores the saved objects, and anything not restored is created fresh
        // below, so the fragments and the Controle are non-null once onCreate ends.
        if (hasSavedInstance()) {
            mControle = (Controle) popObject(OBJECT_CONTROLE);
            mEntregaPropriaPrincipalFrag = (PedidoEntregaPropriaEnvioConsultaPrincipalFrag) popFragment(FRAGMENT_PRINCIPAL);
            mEntregaPropriaPedidosFrag = (PedidoEntregaPropriaEnvioConsultaPedidoFrag) popFragment(FRAGMENT_PEDIDOS);
        }

        if (mEntregaPropriaPrincipalFrag == null)
            mEntregaPropriaPrincipalFrag = new PedidoEntregaPropriaEnvioConsultaPrincipalFrag();
        if (mEntregaPropriaPedidosFrag == null)
            mEntregaPropriaPedidosFrag = new PedidoEntregaPropriaEnvioConsultaPedidoFrag();
        if (mControle == null) {
            mControle = new Controle();
            mControle.mConsulta = new PedidoControleEntregaConsultaServidor();
        }

        iniciaComponentes();
    }

    /**
     * Runs from onResume. After a recreation it only redraws an existing result instead of
     * querying again; otherwise it applies the default filters and queries. consultar relies on
     * the finish listener installed here to unlock the orientation and refresh the list.
     */
    private void iniciarConsulta() {

        if (hasSavedInstance()) {
            if (mControle.mConsulta.getResultado() != null)
                atualizarConsulta(false);
        } else
            setConsultaDefault();

        // Both outcomes unlock the orientation that consultar locked and redraw the list; on
        // error, an empty result also gets the no-record toast next to the error message.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

            @Override
            public void OnSucesso() {
                GenericUtils.unlockOrientationChange(PedidoEntregaPropriaEnvioConsultaView.this);
                atualizarConsulta(true);
            }

            @Override
            public void OnErro(String mensagem) {
                GenericUtils.unlockOrientationChange(PedidoEntregaPropriaEnvioConsultaView.this);
                atualizarConsulta(true);
                MensagemView.show(PedidoEntregaPropriaEnvioConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
           }
        });

        if (!hasSavedInstance()) {
            setConsultaDefault();
            try {
                mControle.mConsulta.consultar(this);
            } catch (DBXException e) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    @Override
    public Controle getControle() {
        return mControle;
    }

    /**
     * Redraws the principal fragment's list when there are rows. With no result it shows the
     * no-record toast only when exibirMensagem is set, so the silent redraw after a recreation
     * stays quiet.
     */
    private void atualizarConsulta(boolean exibirMensagem) {

        if (getResultado() != null)
            ((RecyclerView) findViewById(br.com.syrotix.R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros)).getAdapter()
                    .notifyDataSetChanged();
        else {
            if (exibirMensagem)
                Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Default filters: company from Parametros, emission date within the last 30 days up to today,
     * any order number, sorted by emission date, own-delivery type, priority -1, sending flag set
     * and the SEM_ENTREGA status. An exception from any setter is only logged, and the setters
     * after it are skipped.
     */
    private void setConsultaDefault() {

        try {
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpTipoEntregaTipo(TiposPedido.ControleEntregaTipo.ENTREGA_PROPRIA.ordinal());
            mControle.mConsulta.setpPrioridade(-1);
            mControle.mConsulta.setpEnviando(true);
            mControle.mConsulta.setpEntregaStatus(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.SEM_ENTREGA.ordinal());

        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Redraws the selection, which the hand-off to the send screen and a scan have emptied;
        // any other resume, a recreation included, keeps it.
        atualizarQuantidade(false);
        mEntregaPropriaPedidosFrag.atualizar();
        // Redraws the checkboxes, which show whether each row is in the selection.
        if (mEntregaPropriaPrincipalFrag.recyclerView != null)
            mEntregaPropriaPrincipalFrag.recyclerView.getAdapter().notifyDataSetChanged();

        // Queries at most once per flagged resume; clearing the flag keeps ordinary resumes from
        // re-querying.
        if (mConsultar)
            iniciarConsulta(); 
        mConsultar = false;
    }

    /**
     * Stores the Controle and both fragment instances so that onCreate can reuse them instead of
     * creating new ones.
     */
    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONTROLE, mControle);
        putFragment(FRAGMENT_PRINCIPAL, mEntregaPropriaPrincipalFrag);
        putFragment(FRAGMENT_PEDIDOS, mEntregaPropriaPedidosFrag);
        super.onSaveObjects();
    }

    @Override
    public void addRemoveLista(HashMap<String, String> pedido) {

        Integer posicao = 0;
        boolean removido = false;
        for (HashMap<String, String> item : mControle.mPedidos) {
            if (item.get("id").equals(pedido.get("id"))) {
                // The index is taken before removal, and the break is required because the
                // for-each loop would fail on its next step after the list is modified.
                posicao = mControle.mPedidos.indexOf(item);
                mControle.mPedidos.remove(item);
                removido = true;
                break;
            }
        }

        if (removido == false) {
            mControle.mPedidos.add(pedido);
            posicao = mControle.mPedidos.indexOf(pedido);
        }

        // Animates the badge, then has the selected tab insert or remove the row at posicao.
        atualizarQuantidade(true);
        mEntregaPropriaPedidosFrag.atualizar(removido, pedido, posicao);

        // Sets the checkbox of the matching row to the new state, if it is currently bound. There
        // are no rows while the query has no result (still running or failed).
        if (mControle.mConsulta.getResultado() == null)
            return;
        // findViewHolderForAdapterPosition returns null for rows that are not currently laid out,
        // and those rows are skipped.
        for(HashMap<String, String> item2 : mControle.mConsulta.getResultado()) {
            if(item2.get("id").equals(pedido.get("id"))) {
                PedidoEntregaPropriaEnvioConsultaPrincipalFrag.ViewHolder viewHolder = (PedidoEntregaPropriaEnvioConsultaPrincipalFrag.ViewHolder)mEntregaPropriaPrincipalFrag.recyclerView.findViewHolderForAdapterPosition(mControle.mConsulta.getResultado().indexOf(item2));
                if (viewHolder != null)
                    ((CheckBox) viewHolder.mCardView.findViewById(R.id.checkbox)).setChecked(!removido);
            }
        }
    }

    /**
     * Shows the selection size on the badge and scales it to 1 when the selection is non-empty or
     * to 0 when it is empty. The text changes only for a non-zero count, so an emptied badge keeps
     * its last number while it shrinks. animar chooses the FuncoesUteis animation over an
     * immediate scale.
     */
    public void atualizarQuantidade(boolean animar) {
        int qtd = mControle.mPedidos.size();
        float scale = qtd > 0 ? 1 : 0;

        View lyQuantidade = findViewById(R.id.PedidoEntregaPropriaEnvioConsultaView_lyQuantidadeCarrinho);
        TextView tvQuantidade = findViewById(R.id.PedidoEntregaPropriaEnvioConsultaView_tvQuantidadeCarrinho);

        if (qtd > 0) {
            tvQuantidade.setText(String.valueOf(qtd));
        }

        if (animar)
            FuncoesUteis.setAnimacaoScale(lyQuantidade, scale);
        else {
            lyQuantidade.setScaleX(scale);
            lyQuantidade.setScaleY(scale);
        }
    }

    /**
     * Sets mConsultar so the first onResume after this onCreate starts the query.
     */
    private void iniciaComponentes() {
        mConsultar = true;
        ViewPager viewPager = findViewById(br.com.syrotix.R.id.PedidoEntregaPropriaEnvioConsultaView_vpMain);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(br.com.syrotix.R.id.PedidoEntregaPropriaEnvioConsultaView_tabLayout);
        // Tab titles come from getPageTitle. The pager below keeps both pages created at all
        // times, so the principal fragment's recyclerView used by addRemoveLista and onResume
        // stays available while the other tab shows.
        tabLayout.setupWithViewPager(viewPager);

        ((ViewPager) findViewById(br.com.syrotix.R.id.PedidoEntregaPropriaEnvioConsultaView_vpMain)).setCurrentItem(0, false);
        ((ViewPager) findViewById(br.com.syrotix.R.id.PedidoEntregaPropriaEnvioConsultaView_vpMain)).setOffscreenPageLimit(Integer.MAX_VALUE);

        // The generate button refuses an empty selection; otherwise it hands the selected maps to
        // the send screen in the "pedidos" extra.
        findViewById(br.com.syrotix.R.id.PedidoEntregaPropriaEnvioConsultaView_fabGerarPedido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControle.mPedidos.isEmpty())
                    MensagemView.show(PedidoEntregaPropriaEnvioConsultaView.this, "É necessário selecionar ao menos um pedido!", MensagemView.MensageTipo.ERRO);
                else {
                    Intent intent = new Intent(PedidoEntregaPropriaEnvioConsultaView.this, PedidoEntregaPropriaEnvioView.class);
                    intent.putExtra("pedidos", mControle.mPedidos);

                    // On return the query is run again, since orders sent there may no longer
                    // belong in the list, and the selection starts empty.
                    mConsultar = true;
                    startActivity(intent);
                    // Assigns a new list rather than calling clear(), so the list placed in the
                    // intent is left unchanged.
                    mControle.mPedidos = new ArrayList<HashMap<String, String>>();
                }

            }
        });
        // Sets the badge without animation for the starting state, a restored selection included.
        atualizarQuantidade(false);
    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }

    /**
     * Builds the filter dialog over the query object, anchored on the filter menu item's view.
     * Fields from a dialog that was still open at recreation are handed to the new one. The
     * dialog's fields are then kept in the Controle until it is dismissed.
     */
    private void abrirFiltros(boolean aguardarLayout) {

        final PedidoControleEntregaFiltrosDialog dialog = new PedidoControleEntregaFiltrosDialog(this, this, mControle.mConsulta,
                findViewById(R.id.menu_pedido_entrega_filtros));

        if (mControle.mFiltroCampos != null)
            dialog.setCampos(mControle.mFiltroCampos);
        mControle.mFiltroCampos = dialog.getCampos();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mControle.mFiltroCampos = null;
            }
        });

        // With aguardarLayout the show is posted to the menu item's view so it runs after pending
        // layout; otherwise the dialog shows at once without its opening animation.
        if (aguardarLayout) {

            findViewById(R.id.menu_pedido_entrega_filtros).post(new Runnable() {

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

    /**
     * Page 0 is the query list and page 1 the selection. Both return the activity's own fragment
     * instances, and getCount of 2 means no other position is asked for.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mEntregaPropriaPrincipalFrag;
                case 1:
                    return mEntregaPropriaPedidosFrag;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getString(R.string.Consulta);
                case 1:
                    return getString(R.string.Selecionados);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public int getLayoutId() {
        return br.com.syrotix.R.layout.activity_pedido_entrega_propria_envio_consulta_view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_pedido_entrega, menu);
        return true;
    }

    /**
     * Reports every item as handled, unknown ids included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_pedido_entrega_barcode:
                abrirCodeReader();
                break;

            case R.id.menu_pedido_entrega_filtros:
                abrirFiltros();
                break;

            default:
                break;
        }

        return true;
    }

    private void abrirCodeReader() {

        Intent i = new Intent(this, QrCodePedidoListaActivity.class);
        i.setFlags(0);
        // The scan result arrives in onActivityResult under REQUEST_QR_CODE.
        this.startActivityForResult(i, REQUEST_QR_CODE);
    }
    
    /**
     * Sends the scanned codes for server verification as own-delivery orders of the current
     * company that are being sent. On success, each order the server accepts is toggled into the
     * selection, and a non-empty message about rejected codes is shown as a warning. Any exception
     * while building or starting the request shows the order-not-located error.
     */
    private void consultaPedido(ArrayList<String> codigo) {

        try {

            JSONArray codigos = new JSONArray(codigo);

            final ControleReplicacaoVerificarPedidoEntregaArray controle = new ControleReplicacaoVerificarPedidoEntregaArray();

            TJSONArray tpedidos = new TJSONArray(codigos);
            controle.setPedidos(tpedidos);
            controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.ENTREGAPROPRIA.ordinal());
            controle.setEmpresaID(Parametros.getInstace().getEmpresaInteger());
            controle.setEnviando(true);

            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

                @Override
                public void OnSucesso() {

                    for (HashMap<String, String> pedido : controle.getResultadoPedidosCorretos()) {
                        // Goes through addRemoveLista so the badge, the selected tab and visible
                        // checkboxes follow; because it toggles, an order returned twice ends up
                        // unselected.
                        addRemoveLista(pedido);
                    }

                    if (!"".equals(controle.getMenssagemIncorretos()))
                        MensagemView.show(PedidoEntregaPropriaEnvioConsultaView.this, controle.getMenssagemIncorretos(), MensagemView.MensageTipo.AVISO);

                }

                @Override
                public void OnErro(String mensagem) {
                    MensagemView.show(PedidoEntregaPropriaEnvioConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);

                }
            });

            controle.execute(this);

        } catch (Exception e) {
            MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled scans are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QR_CODE) {

            // Keeps the next onResume from re-querying and losing the scan's context. The scan
            // starts a new selection.
            mConsultar = false;
            mControle.mPedidos = new ArrayList<HashMap<String, String>>();
            ArrayList<String> codigo = null;

            // Without data the selection is still cleared, but nothing is verified.
            if (data != null) {
                codigo = data.getStringArrayListExtra("qr_code_codigo");
                consultaPedido(codigo);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onSetFiltro() {
        consultar();
    }


    /**
     * Orientation stays locked while the query runs. The finish listener from iniciarConsulta
     * unlocks it, and a failure to start the query unlocks it here.
     */
    private void consultar() {

        try {
            GenericUtils.lockOrientationChange(PedidoEntregaPropriaEnvioConsultaView.this);
            mControle.mConsulta.consultar(this);
        } catch (Exception e) {
            GenericUtils.unlockOrientationChange(PedidoEntregaPropriaEnvioConsultaView.this);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }



    /**
     * State kept across recreation through putObject and popObject: the server query with its
     * filters and result, the selected order maps, and the filter dialog's fields while it is
     * open.
     */
    public static class Controle {
        public PedidoControleEntregaConsultaServidor mConsulta;
        public ArrayList<HashMap<String, String>> mPedidos = new ArrayList<HashMap<String, String>>();
        public FiltrosDialog.Campos mFiltroCampos;
    }
}
