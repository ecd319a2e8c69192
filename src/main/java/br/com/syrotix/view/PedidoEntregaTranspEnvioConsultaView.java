/*
 * Runs a screen where the user builds a selection of orders for carrier delivery from a server
 * query and then sends that selection on to the next screen. A Controle object holds the query,
 * the selection and the pending filter fields. onSaveObjects saves it together with both tab
 * fragments, and onCreate pops them back, so a recreated screen keeps all three. The query starts
 * from onResume when mConsultar is set, and its finish callback redraws the results list. Rows are
 * toggled into the selection by addRemoveLista, which the fragments call through the listener
 * interface and a QR code scan also uses; the floating button fetches delivery data for the
 * selected ids before starting PedidoEntregaTranspEnvioView.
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
import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioConsultaPedidoFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioConsultaPrincipalFrag;
import br.com.syrotix.interfaces.PedidoEntregaTranspEnvioListener;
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
import genericFutura.replicador.controle.ControleReplicacaoRetornaDadosEntregas;
import genericFutura.replicador.controle.ControleReplicacaoVerificarPedidoEntregaArray;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Acts as the listener for both tab fragments and for the filter dialog, so they all work on the
 * one Controle returned by getControle.
 */
public class PedidoEntregaTranspEnvioConsultaView extends NavigationDrawerView implements
        PedidoEntregaTranspEnvioListener, FiltrosDialog.FiltrosDialogListener
{
    //Controle
    public static class Controle
    {
        /**
         * Selected order records, each keyed by "id"; addRemoveLista toggles entries by that key
         * and the floating button sends only their ids.
         */
        public ArrayList<HashMap<String, String>> mPedidos = new ArrayList<>();
        /**
         * Server query whose parameters setConsultaDefault fills and whose result feeds the first
         * tab; the filter dialog is given it too.
         */
        public PedidoControleEntregaConsultaServidor mConsulta;
        /**
         * Field values of an open filter dialog, kept here so they travel with the saved Controle;
         * set when the dialog opens and reset to null on dismiss.
         */
        public FiltrosDialog.Campos mFiltroCampos;

    }
    /**
     * Either popped from the saved objects or created in onCreate, so the other methods use it
     * without null checks.
     */
    private Controle mControle;

    /**
     * Null until the query has a result; atualizarConsulta and addRemoveLista check for that
     * before touching rows.
     */
    public ArrayList<HashMap<String, String>> getResultado() {

        return mControle.mConsulta.getResultado();

    }

    //Fragment
    private static final String FRAGMENT_PRINCIPAL = "fragment_principal";
    /**
     * Keys under which onSaveObjects stores, and onCreate pops, the Controle and the two tab
     * fragments.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    private static final String FRAGMENT_PEDIDOS = "fragment_pedidos";

    //Request
    public static final int REQUEST_QR_CODE = 2;

    /**
     * PagerAdapter returns these instances, so after recreation the restored fragments are the
     * ones shown.
     */
    private PedidoEntregaTranspEnvioConsultaPrincipalFrag mEntregaTranspPrincipalFrag;
    private PedidoEntregaTranspEnvioConsultaPedidoFrag mEntregaTranspPedidosFrag;
    /**
     * When true, the next onResume starts the query, and onResume resets it to false right after.
     * It is set by iniciaComponentes and after a successful hand-off, and cleared by a QR scan
     * result.
     */
    private boolean mConsultar;
    /**
     * Delivery data request from the last floating button press; its success callback reads the
     * registros from it.
     */
    ControleReplicacaoRetornaDadosEntregas mControleReplicacaoRetornaDadosEntregas;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // On recreation the saved Controle and fragments are taken back before the null checks, so
        // only what was not saved gets created anew.
        if (hasSavedInstance())
        {
            mControle = (Controle) popObject(OBJECT_CONTROLE);
            mEntregaTranspPrincipalFrag = (PedidoEntregaTranspEnvioConsultaPrincipalFrag) popFragment(FRAGMENT_PRINCIPAL);
            mEntregaTranspPedidosFrag = (PedidoEntregaTranspEnvioConsultaPedidoFrag) popFragment(FRAGMENT_PEDIDOS);
        }

        if (mEntregaTranspPrincipalFrag == null)
            mEntregaTranspPrincipalFrag = new PedidoEntregaTranspEnvioConsultaPrincipalFrag();
        //Cria novo fragment aba itens.
        if (mEntregaTranspPedidosFrag == null)
            mEntregaTranspPedidosFrag = new PedidoEntregaTranspEnvioConsultaPedidoFrag();

        // A fresh Controle needs its query object, because every later step calls mConsulta
        // directly.
        if (mControle == null) {
            mControle = new Controle();
            mControle.mConsulta = new PedidoControleEntregaConsultaServidor();
        }

        // Runs after the fragments exist, since the pager adapter hands out these fields.
        iniciaComponentes();
    }

    /**
     * Either reuses a restored result or applies the default parameters, then registers the finish
     * callback and, on a first creation, starts the query.
     */
    private void iniciarConsulta()
    {
        // A restored screen only redraws its existing result, with no toast when there is none,
        // and does not query again here.
        if (hasSavedInstance()) {
            if (mControle.mConsulta.getResultado() != null)
                atualizarConsulta(false);
        } else {
            setConsultaDefault();
        }

        // Both outcomes release the orientation lock taken in consultar and redraw the list, so a
        // failed query with a null result still shows the no-records toast before the error
        // message.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
        {
            @Override
            public void OnSucesso()
            {
                GenericUtils.unlockOrientationChange(PedidoEntregaTranspEnvioConsultaView.this);
                atualizarConsulta(true);
            }

            @Override
            public void OnErro(String Mensagem)
            {
                GenericUtils.unlockOrientationChange(PedidoEntregaTranspEnvioConsultaView.this);
                atualizarConsulta(true);
                MensagemView.show(PedidoEntregaTranspEnvioConsultaView.this, Mensagem, MensagemView.MensageTipo.ERRO);
            }
        });

        // Defaults are applied again right before the first query, which then covers the last 30
        // days of emissions.
        if (!hasSavedInstance())
        {
            setConsultaDefault();
            try
            {
                mControle.mConsulta.consultar(PedidoEntregaTranspEnvioConsultaView.this);
            }
            catch (DBXException e)
            {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    /**
     * The fragments reach the shared selection and query through this.
     */
    @Override
    public Controle getControle()
    {
        return mControle;
    }

    /**
     * The results RecyclerView must be in the layout with an adapter set, since both are used
     * without null checks.
     */
    private void atualizarConsulta(boolean mostrarMensageRegistrosNaoEncontrados)
    {
        if(getResultado() != null)
        {
            RecyclerView resultado = findViewById(R.id.PedidoEntregaTranspEnvioConsultaPrincipalFrag_rvRegistros);

            resultado.getAdapter().notifyDataSetChanged();
        }
        else if (mostrarMensageRegistrosNaoEncontrados)
            Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
    }


    /**
     * Resets the query to the default search: this company's orders emitted from 30 days ago up to
     * today, no order number, sorted by emission date, carrier delivery type, priority -1, sending
     * flag on and delivery status SEM_ENTREGA.
     */
    private void setConsultaDefault()
    {
        try
        {
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpTipoEntregaTipo(TiposPedido.ControleEntregaTipo.TRANSPORTADORA.ordinal());
            mControle.mConsulta.setpPrioridade(-1);
            mControle.mConsulta.setpEnviando(true);
            mControle.mConsulta.setpEntregaStatus(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.SEM_ENTREGA.ordinal());

        }
        catch(Exception ex)
        {
            // A failing setter only logs the method name; parameters set before it stay, and the
            // ones after it keep their previous values.
            Log.d(getClass().getSimpleName(),"setConsultaDefault");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Redraws the selection, which the hand-off to the next screen and a scan have emptied;
        // any other resume, a recreation included, keeps it.
        atualizarQuantidade(false);
        // Refreshes the selected tab from the current selection, which may have been replaced
        // while the screen was away.
        mEntregaTranspPedidosFrag.atualizar();
        // Redraws the checkboxes, which show whether each row is in the selection.
        if (mEntregaTranspPrincipalFrag.recyclerView != null)
            mEntregaTranspPrincipalFrag.recyclerView.getAdapter().notifyDataSetChanged();

        // The query starts at most once for each time the flag is set.
        if (mConsultar)
            iniciarConsulta();

        mConsultar = false;
    }

    /**
     * Stores the Controle and both fragment instances under the keys onCreate pops, before the
     * base class saves its own objects.
     */
    @Override
    protected void onSaveObjects()
    {
        putObject(OBJECT_CONTROLE, mControle);
        putFragment(FRAGMENT_PRINCIPAL, mEntregaTranspPrincipalFrag);
        putFragment(FRAGMENT_PEDIDOS, mEntregaTranspPedidosFrag);

        //Chama o save das classes principais
        super.onSaveObjects();
    }

    /**
     * Toggles a record in the selection by its "id" value: a record already present is removed,
     * and any other record is appended. Example: with selection [A, B, C], toggling B removes it
     * with indice 1, and toggling D then appends it with indice 2. Both the record and every
     * selected entry need an "id" value. The badge animates, and the selected tab gets the change
     * and its index.
     */
    @Override
    public void addRemoveLista(HashMap<String, String> registro)
    {
        boolean removeu = false;
        Integer indice = 0;
        // The loop breaks right after the removal, so the iterator never advances over the changed
        // list, which would throw ConcurrentModificationException.
        for (HashMap<String, String> reg : mControle.mPedidos)
        {
            if (reg.get("id").equals(registro.get("id")))
            {
                indice = mControle.mPedidos.indexOf(reg);
                mControle.mPedidos.remove(reg);
                removeu = true;
                break;
            }
        }
        // adiciona o item se já não remuvido
        if (!removeu) {
            // No entry shared this id, so no earlier entry can equal the record and indice is the
            // last position.
            mControle.mPedidos.add(registro);
            indice = mControle.mPedidos.indexOf(registro);
        }
        // Shows or hides the badge with animation from the new count.
        atualizarQuantidade(true);

        // Hands the direction of the change and its position to the selected tab.
        mEntregaTranspPedidosFrag.atualizar(removeu, registro, indice);


        //Atualizar o status do item na consulta (sem linhas enquanto a consulta não tem resultado)
        if (mControle.mConsulta.getResultado() == null)
            return;
        // Every result row with a matching id is updated, not only the first.
        for (HashMap<String, String> res : mControle.mConsulta.getResultado())
        {
            if (res.get("id").equals(registro.get("id")))
            {

                // Visible rows get the new check state directly, without notifying the adapter;
                // offscreen rows are not touched here.
                final PedidoEntregaTranspEnvioConsultaPrincipalFrag.ViewHolder holder =
                        (PedidoEntregaTranspEnvioConsultaPrincipalFrag.ViewHolder) mEntregaTranspPrincipalFrag.recyclerView.findViewHolderForAdapterPosition
                                                                                    (mControle.mConsulta.getResultado().indexOf(res));

                // O holder só existe para itens atualmente exibidos na lista
                if (holder != null)
                    ((CheckBox) holder.mCardView.findViewById(R.id.checkbox)).setChecked(!removeu);
            }
        }
    }

    /**
     * Draws the selection count on the cart badge; scale 1 shows it and 0 hides it. Example: with
     * 3 selected, the text becomes "3" at scale 1; with 0 selected, the previous text stays while
     * the badge shrinks to 0, so the stale number is not seen.
     */
    public void atualizarQuantidade(boolean animar)
    {
        int qde = mControle.mPedidos.size();
        float escala = qde > 0 ? 1 : 0;
        View qtd = findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_lyQuantidadeCarrinho);
        TextView texto = findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_tvQuantidadeCarrinho);

        if (qde > 0)
            texto.setText(String.valueOf(qde));

        // Animated when a single row toggles; on resume and setup the scale is set directly, so
        // the badge appears already in its final state.
        if (animar)
            FuncoesUteis.setAnimacaoScale(qtd, escala);
        else
        {
            qtd.setScaleX(escala);
            qtd.setScaleY(escala);
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_pedido_entrega_transp_envio_consulta_view;
    }

    /**
     * Two tabs: position 0 holds the query results and position 1 the selection; any other
     * position gets null.
     */
    public class PagerAdapter extends FragmentPagerAdapter
    {
        public PagerAdapter(FragmentManager fragmentManager, Context context)
        {
            super(fragmentManager);
        }

        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return mEntregaTranspPrincipalFrag;
                case 1:
                    return mEntregaTranspPedidosFrag;
            }

            return null;
        }

        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.Consulta);
                case 1:
                    return getString(R.string.Selecionados);
            }

            return null;
        }

        /**
         * Must match the cases handled in getItem and getPageTitle.
         */
        public int getCount()
        {
            return 2;
        }

    }


    /**
     * Wires the tabs to the pager and the floating button to the hand-off, then draws the badge;
     * setting mConsultar here makes the first onResume after onCreate start the query.
     */
    private void iniciaComponentes()
    {
        mConsultar = true;

        ViewPager viewPager = findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_vpMain);

        viewPager.setAdapter(new PedidoEntregaTranspEnvioConsultaView.PagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabs = findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_tabLayout);

        // After linking the tabs, the pager opens on the results tab without animation, and an
        // offscreen limit of Integer.MAX_VALUE keeps both pages' fragments alive whichever tab is
        // showing.
        tabs.setupWithViewPager(viewPager);

        ((ViewPager) findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_vpMain)).setCurrentItem(0, false);
        ((ViewPager) findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_vpMain)).setOffscreenPageLimit(Integer.MAX_VALUE);
        findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_fabGerarPedido).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing selected, the button only shows an error and makes no request.
                if (mControle.mPedidos.isEmpty())
                {
                    MensagemView.show(PedidoEntregaTranspEnvioConsultaView.this
                            , "É necessário selecionar ao menos um pedido!"
                            , MensagemView.MensageTipo.ERRO);
                    return;
                }

                mControleReplicacaoRetornaDadosEntregas = new ControleReplicacaoRetornaDadosEntregas();

                // Only the "id" value of each selected record is sent.
                TJSONArray pedidos = new TJSONArray();

                for (HashMap<String,String> pedidoGerado : mControle.mPedidos) {
                    pedidos.add(pedidoGerado.get("id"));
                }

                mControleReplicacaoRetornaDadosEntregas.setPedidoID(pedidos);
                // On error, the selection and mConsultar stay as they were, so the user can press
                // the button again.
                mControleReplicacaoRetornaDadosEntregas.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {

                        Intent intent = new Intent(PedidoEntregaTranspEnvioConsultaView.this, PedidoEntregaTranspEnvioView.class);
                        // The selected records and the delivery registros as a JSON string go to
                        // the next screen. mConsultar is set so the query reloads on return, and
                        // the selection starts empty.
                        intent.putExtra("pedidos", mControle.mPedidos);
                        intent.putExtra("entregas",mControleReplicacaoRetornaDadosEntregas.getRegistros().toString());

                        mConsultar = true;

                        startActivity(intent);
                        // Replaces the list instead of clearing it, which leaves the object
                        // already placed in the Intent intact.
                        mControle.mPedidos = new ArrayList<>();
                        return;
                    }

                    @Override
                    public void OnErro(String Mensagem) {
                        MensagemView.show(PedidoEntregaTranspEnvioConsultaView.this, Mensagem, MensagemView.MensageTipo.ERRO);
                    }
                });
                // Runs with this activity as context; the callbacks above handle both outcomes.
                mControleReplicacaoRetornaDadosEntregas.execute(PedidoEntregaTranspEnvioConsultaView.this);


            }
        });

        atualizarQuantidade(false);
    }

    //region MENU

    private void abrirFiltros()
    {
        abrirFiltros(true);
    }

    /**
     * When postergar is true, show is posted to the filter menu item's view, so it runs after the
     * current UI work. When postergar is false, the dialog shows at once without its opening
     * animation.
     */
    private void abrirFiltros(boolean postergar)
    {
        //Abre a tela de seleção dos filtros.
        final PedidoControleEntregaFiltrosDialog dialog = new PedidoControleEntregaFiltrosDialog(this,  this, mControle.mConsulta, findViewById(R.id.menu_pedido_entrega_filtros));
        //Se eixstem o " Opçoes de campos" preenchidas anteriormente
        //copia os mesmos para a dialog.
        if (mControle.mFiltroCampos != null)
            dialog.setCampos(mControle.mFiltroCampos);

        //Copia os "Opcoes de campos" da dialog para o campo mFiltroCampos no Controle.
        mControle.mFiltroCampos = dialog.getCampos();

        // Dismissing clears the stored fields, so a later opening does not copy them into the new
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mControle.mFiltroCampos = null;
            }
        });


        if(postergar) {
            findViewById(R.id.menu_pedido_entrega_filtros).post(new Runnable()
            {
                public void run()
                {
                    dialog.show();
                }
            });
        }
        else {
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_pedido_entrega, menu);

        return true;
    }

    /**
     * Returns true for every item, including ones not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_pedido_entrega_barcode:
                abrirCodeReader();
                break;
            case R.id.menu_pedido_entrega_filtros:
                abrirFiltros();
                break;

        }

        return true;
    }

    //endregion


    private void abrirCodeReader()
    {
        // Opens the QR scanner with cleared Intent flags; its result comes back in
        // onActivityResult under REQUEST_QR_CODE.
        Intent intent = new Intent(this, QrCodePedidoListaActivity.class);
        intent.setFlags(0);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }


    /**
     * Sends scanned order codes to the server to check them as carrier deliveries being sent for
     * this company. Each record the server accepts is toggled into the selection, which
     * onActivityResult has just emptied, so each new id is added. The text about rejected codes
     * shows as a warning when it is not empty. Example: three codes scanned and two accepted gives
     * a selection of those two plus a warning.
     */
    private void consultaPedido(ArrayList<String> pedidos)
    {
        try
        {
            // An exception while building the array or setting up and starting the check shows the
            // order-not-found error instead.
            TJSONArray pedidosJson = new TJSONArray(new JSONArray((pedidos))) ;
            final ControleReplicacaoVerificarPedidoEntregaArray controle = new ControleReplicacaoVerificarPedidoEntregaArray();
            controle.setPedidos(pedidosJson);
            controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.TRANSPORTADORA.ordinal());
            controle.setEmpresaID(Parametros.getInstace().getEmpresaInteger());
            controle.setEnviando(true);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
            {
                @Override
                public void OnSucesso()
                {
                    for (HashMap<String, String> pdCorretos : controle.getResultadoPedidosCorretos())
                    {
                        addRemoveLista(pdCorretos);
                    }
                    if(!"".equals(controle.getMenssagemIncorretos()))
                    {
                        MensagemView.show(PedidoEntregaTranspEnvioConsultaView.this, controle.getMenssagemIncorretos(), MensagemView.MensageTipo.AVISO);
                    }
                }
                @Override
                public void OnErro(String Mensagem)
                {
                    MensagemView.show(PedidoEntregaTranspEnvioConsultaView.this, Mensagem, MensagemView.MensageTipo.ERRO);
                }
            });
            controle.execute(this);
        }
        catch (Exception ex)
        {
            MensagemView.show(this
                    , "Pedido não localizado!"
                    , MensagemView.MensageTipo.ERRO);
        }


    }

    /**
     * Handles only RESULT_OK results with REQUEST_QR_CODE; a cancelled scan changes nothing. This
     * runs before onResume, so onResume reads the flag cleared here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            switch (requestCode) {

                case REQUEST_QR_CODE:
                    // This is set false even when data is null, so a scan with a null Intent still
                    // skips the query reload. The scan starts a new selection.
                    mConsultar = false;
                    mControle.mPedidos = new ArrayList<>();
                    if(data != null)
                    {
                        consultaPedido(data.getStringArrayListExtra("qr_code_codigo"));
                    }
            }
        }
    }

    /**
     * Called by the filter dialog once filters are set; the query reruns using mConsulta, which
     * the dialog was given.
     */
    @Override
    public void onSetFiltro()
    {
        consultar();
    }

    /**
     * Locks orientation while the query runs; the finish callbacks set in iniciarConsulta unlock
     * it, and the catch below unlocks it if consultar throws.
     */
    private void consultar()
    {
        try
        {
            GenericUtils.lockOrientationChange(this);
            mControle.mConsulta.consultar(this);
        }
        catch (Exception e)
        {
            GenericUtils.unlockOrientationChange(this);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

}
