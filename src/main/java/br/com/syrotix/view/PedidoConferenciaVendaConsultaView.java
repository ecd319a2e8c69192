/*
 * Lists sale orders awaiting conferência from a server query. The user can filter them, open a
 * conferência for one from a per-card submenu, or go straight to one by scanning a code. The query
 * object and any open filter fields live in one Controle, which is saved and restored across
 * recreation. onResume runs the query only when mConsultar is set, and the query callbacks refresh
 * a RecyclerView whose adapter reads getResultado() directly. Opening a conferência asks the
 * server to generate it, then starts PedidoConferenciaVendaView and sets mConsultar so the list
 * reloads on return.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.dialog.PedidoConferenciaSubmenuDialog;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoConferenciaVendaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoConferenciaRetornoServidor;
import br.com.syrotix.replicador.consulta.PedidoConferenciaVendaConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DBXException;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoCnsPedidoChaveAcesso;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Being a FiltrosDialogListener lets the filters dialog call onSetFiltro once filters are applied,
 * which reruns the query.
 */
public class PedidoConferenciaVendaConsultaView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener {
    /**
     * Key under which onSaveObjects stores the Controle and onCreate pops it back.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    /**
     * Request code for the code reader; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_QR_CODE = 2;
    /**
     * The only state carried across recreation: the query with its results, plus the fields of a
     * filters dialog that was open.
     */
    private Controle mControle;

    /**
     * One-shot request to run iniciarConsulta on the next onResume, which then clears it. It is
     * set by iniciarComponentes and before starting the conferência screen, and cleared in
     * onActivityResult, which Android calls before onResume, so returning from the scanner does
     * not query again.
     */
    private boolean mConsultar;
    private ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro;
    private ControleReplicacaoPedido mControleReplicacaoPedido;
    private RecyclerView recyclerView = null;
    /**
     * One dialog is reused for every card; onClickPedido overwrites these initial flags before
     * each show.
     */
    private PedidoConferenciaSubmenuDialog mSubMenuDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved Controle is reused when there is one. Otherwise a new one gets a fresh query
        // object with the default filters.
        if(hasSavedInstance()){
            mControle = (Controle) popObject(OBJECT_CONTROLE);
        }
        if(this.mControle == null){
            this.mControle = new Controle();
            this.mControle.mConsulta = new PedidoConferenciaVendaConsultaServidor();
            setConsultaDefault();
        }

        mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        mControleReplicacaoPedido = new ControleReplicacaoPedido();
        mSubMenuDialog = new PedidoConferenciaSubmenuDialog();
        mSubMenuDialog.setIniciar(true);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);

        // Must run after mControle is set, because the adapter it installs reads results through
        // mControle; it also sets mConsultar so the first onResume queries.
        iniciarComponentes();
    }

    private void iniciarConsulta() {
        // A restored instance only redraws the results it kept and shows no empty-list toast.
        // Otherwise, or when the results were cleared (an empty list) before opening a
        // conferência, the query below runs with the filters kept in mControle.
        boolean vRestaurar = hasSavedInstance() && ((getResultado() == null) || !getResultado().isEmpty());
        if(vRestaurar && (getResultado() != null)) atualizarConsulta(false);
        // The callbacks are set on every call, so after recreation they point at this activity
        // rather than the old one; both unlock the orientation that consultar() locks.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                GenericUtils.unlockOrientationChange(PedidoConferenciaVendaConsultaView.this);
                // true makes atualizarConsulta show the "nothing found" toast when the result is
                // null.
                atualizarConsulta(true);
            }
            @Override
            public void OnErro(String pMensagemErro) {
                GenericUtils.unlockOrientationChange(PedidoConferenciaVendaConsultaView.this);
                // The list is refreshed even on failure, before the error message is shown.
                atualizarConsulta(true);
                MensagemView.show(PedidoConferenciaVendaConsultaView.this, pMensagemErro, MensagemView.MensageTipo.ERRO);
            }
        });

        if(!vRestaurar) {
            try {
                // Results arrive later through the callbacks above; only a failure to start the
                // query is reported here.
                mControle.mConsulta.consultar(this);
            } catch (DBXException e) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    @Override
    protected void onSaveObjects() {
        // Storing the Controle lets onCreate reuse the results and reopen the filters dialog
        // instead of querying again.
        putObject(OBJECT_CONTROLE,this.mControle);
        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mFiltroCampos is non-null only while the filters dialog was open, so it is reopened at
        // once and without animation.
        if(hasSavedInstance() && mControle.mFiltroCampos != null) abrirFiltros(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs at most once per request; clearing the flag keeps ordinary resumes, such as after a
        // dialog, from querying again.
        if (mConsultar) iniciarConsulta();
        mConsultar = false;
    }

    private void iniciarComponentes() {
        mConsultar = true;
        recyclerView = findViewById(R.id.PedidoConferenciaConsultaView_rvRegistros);

        // Phones get one column; tablets get a two-column grid.
        if (!FuncoesUteis.isDispositivoTablet(this))
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setAdapter(new PedidoConferenciaAdapter());
    }
    /**
     * Returns the query's own list, so clearing it elsewhere changes what the adapter shows; it is
     * null until a query has produced results.
     */
    public  ArrayList<HashMap<String,String>> getResultado(){ return  mControle.mConsulta.getResultado(); }
    @Override
    public int getLayoutId(){
        return R.layout.activity_pedido_conferencia_consulta_view;
    }
    /**
     * Maps each of the four delivery priorities to its icon on the card.
     */
    private void atualizarPrioridadePedido(CardView pView,TiposPedido.PrioridadeEntregaTipo pPrioridadeEntregaTipo) {
        switch (pPrioridadeEntregaTipo){
            case MEDIA:
                ((ImageView)pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
                break;
            case ALTA:
                ((ImageView)pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
                break;
            case URGENTE:
                ((ImageView)pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
                break;
            case BAIXA:
                ((ImageView)pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);

                break;
        }
    }

    /**
     * Holds the inflated card; its child views are looked up again on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public CardView mCardView;
        public ViewHolder(CardView pItemView) {
            super(pItemView);
            mCardView = pItemView;
        }
    }
    public class PedidoConferenciaAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup pViewGroup,int viewType) {
            // attachToRoot is false because RecyclerView attaches the item itself.
            CardView v  = (CardView)LayoutInflater.from(pViewGroup.getContext())
                    .inflate(R.layout.pedido_conferencia_item, pViewGroup, false);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(ViewHolder pViewHolder,final int position) {
            // Final so that the click listener below reads this row's values when tapped.
            final HashMap<String,String> registro  = getResultado().get(position);
            TextView tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvID);
            tv.setText(registro.get("id"));

            tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvCliente);
            tv.setText(registro.get("lkp_cadastro_fantasia"));
            tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvNroPedido);
            tv.setText(registro.get("nro_pedido"));
            tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvDtEmissao);
            tv.setText(registro.get("data_emissao"));

            tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvEmpresa);
            tv.setText(registro.get("lkp_empresa"));

            tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvValorTotal);
            tv.setText(registro.get("total_pedido"));

            tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvTipoEntrega);
            tv.setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // origem is read as an ordinal of PedidoOrigem; a value outside the enum, for example
            // 99, shows an empty text.
            int origem = Integer.valueOf(registro.get("origem"));

            if (origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length) {
                tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvOrigem);
                tv.setText(TiposPedido.PedidoOrigem.values()[origem].toString());
            } else {
                tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvOrigem);
                tv.setText("");
            }

            ImageView iv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_ReplicacaoEnvio);
            // The cloud icon is set the same way on every row.
            iv.setImageResource(R.drawable.ic_cloud_queue);

            atualizarPrioridadePedido(pViewHolder.mCardView,TiposPedido.PrioridadeEntregaTipo.deTexto(registro.get("prioridade_entrega")));

            // An empty status becomes -1, which always falls into the "Não Iniciado" branch below.
            int status_conf = "".equals(registro.get("status_conf")) ? -1 : Integer.valueOf(registro.get("status_conf"));

            // An empty or out-of-range status is shown as "Não Iniciado" on a white background, so
            // a reused card keeps nothing of the order it showed before.
            if (status_conf >= 0 && status_conf < TiposPedido.ConferenciaStatusTipo.values().length) {
                tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvStatus);
                tv.setText(TiposPedido.ConferenciaStatusTipo.values()[status_conf].toString());
                atualizarStatusPedido(pViewHolder.mCardView, TiposPedido.ConferenciaStatusTipo.values()[status_conf]);
            }
            else
            {
                tv = pViewHolder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvStatus);
                tv.setText("Não Iniciado");
                pViewHolder.mCardView.findViewById(R.id.lyPedidoStatus).
                        setBackgroundColor(Color.WHITE);
            }

            // The listener is replaced on each bind, so a reused card opens the order it now
            // shows.
            pViewHolder.mCardView.findViewById(R.id.lyPedidoConferenciaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty conferencia_id becomes 0, which onClickPedido reads as "no
                    // conferência yet" and answers by offering only Iniciar.
                    int conferenciaId = !"".equals(registro.get("conferencia_id")) ?
                            Integer.valueOf(registro.get("conferencia_id")):0;
                    int pedidoId = !"".equals(registro.get("id")) ?
                            Integer.valueOf(registro.get("id")): 0;
                    // The logged-in user's id is passed along and ends up in the server request.
                    onClickPedido(conferenciaId,
                            pedidoId,
                            ControleAcesso.getInstance().getUser_current().getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null result counts as zero rows, so the list is empty before the first query.
            return getResultado() == null ? 0 : getResultado().size();
        }
    }

    /**
     * For each of Iniciar, Editar and Visualizar, it asks the server through
     * gerarPedidoConferencia for the conferência of the order, then opens the conferência screen.
     * Other choices do nothing, and errors from building or starting the request are shown as
     * messages.
     */
    private PedidoConferenciaSubmenuDialog.OnPedidoConferenciaSubMenuClick OnPedidoConferenciaSubMenuClickPedidoServidor =
            new PedidoConferenciaSubmenuDialog.OnPedidoConferenciaSubMenuClick(){
                @Override
                public void SubMenuClick(final PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo pTipo,
                                         final int pPedidoConferenciaID, final  int pPedidoID, final int MobileUsuarioID){
                    try {
                        switch (pTipo) {

                            case INICIAR:
                            case EDITAR:
                            case VISUALIZAR:
                                final PedidoConferenciaRetornoServidor retornoServidor = new PedidoConferenciaRetornoServidor();
                                retornoServidor.setpPedidoID(pPedidoID);
                                retornoServidor.setpPedidoConferenciaID(pPedidoConferenciaID);
                                retornoServidor.setpUsuarioID(MobileUsuarioID);
                                retornoServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                    @Override
                                    public void OnSucesso() {
                                        // Emptying the list matters: on return, iniciarConsulta
                                        // sees an empty list and runs a fresh query instead of
                                        // redrawing stale rows, and mConsultar makes onResume do
                                        // it.
                                        mControle.mConsulta.setConsultaPedidoConferencia(null);
                                        PedidoConferenciaVendaConsultaView.this.getResultado().clear();
                                        recyclerView.getAdapter().notifyDataSetChanged();

                                        Intent intent = new Intent(PedidoConferenciaVendaConsultaView.this, PedidoConferenciaVendaView.class);
                                        // The id is read from the request after the server has
                                        // answered, not taken from the id the row passed in.
                                        intent.putExtra("id", retornoServidor.getpPedidoConferenciaID());
                                        // The chosen operation travels as its enum ordinal, so the
                                        // receiving screen depends on the order of
                                        // PedidoConferenciaSubmenuSubMenuTipo.
                                        intent.putExtra("operacao", pTipo.ordinal());
                                        mConsultar = true;
                                        startActivity(intent);
                                    }
                                    @Override
                                    public void OnErro(String pMensagemErro) {
                                        MensagemView.show(PedidoConferenciaVendaConsultaView.this, pMensagemErro, MensagemView.MensageTipo.ERRO);
                                    }
                                });

                                retornoServidor.gerarPedidoConferencia(PedidoConferenciaVendaConsultaView.this);
                               break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        MensagemView.show(PedidoConferenciaVendaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }
            };

    /**
     * Used when filters are applied. The orientation stays locked while the query runs; it is
     * unlocked here only if starting fails, otherwise by the callbacks set in iniciarConsulta.
     */
    private void consultar(){
        try {
            GenericUtils.lockOrientationChange(this);
            mControle.mConsulta.consultar(this);
        } catch (Exception e) {
            GenericUtils.unlockOrientationChange(this);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Only a null result counts as "nothing found"; an empty list just redraws. The toast appears
     * only when pNotificarVazio is true, so a restore that redraws stays silent.
     */
    private void atualizarConsulta(boolean pNotificarVazio){
        if(getResultado() != null){
            RecyclerView rv = findViewById(R.id.PedidoConferenciaConsultaView_rvRegistros);
            rv.getAdapter().notifyDataSetChanged();
        } else {
            if(pNotificarVazio)
                Toast.makeText(this,R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }
    private void abrirFiltros(){
        abrirFiltros(true);
    }
    /**
     * From the menu, show() is posted to the filter item's view so the dialog appears after
     * layout. On restore from onStart it is shown at once, with no animation.
     */
    private void abrirFiltros(final boolean pAguardarLayout) {
        final PedidoConferenciaVendaFiltrosDialog dialog = new PedidoConferenciaVendaFiltrosDialog(this, this, mControle.mConsulta, findViewById(R.id.menu_pedido_minha_conferencia_filtros));
        // The previous field values are put back first; then the dialog's fields are kept in
        // mControle so onSaveObjects saves them while it is open.
        if (mControle.mFiltroCampos != null) dialog.setCampos(mControle.mFiltroCampos);
        mControle.mFiltroCampos = dialog.getCampos();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the fields on dismiss marks the dialog as closed, so onStart will not
                // reopen it after recreation.
                mControle.mFiltroCampos = null;
            }
        });
        if(pAguardarLayout) {

            findViewById(R.id.menu_pedido_minha_conferencia_filtros).post(new Runnable() {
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

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        getMenuInflater().inflate(R.menu.menu_pedido_minha_conferencia, pMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case R.id.menu_pedido_minha_conferencia_filtros:
                abrirFiltros();
                break;
            case R.id.menu_pedido_minha_conferencia_barcode:
                abrirCodeReader();
                break;
        }
        // true is returned for every item, including ids not handled above.
        return true;
    }

    private void abrirCodeReader() {
        Intent i = new Intent(PedidoConferenciaVendaConsultaView.this,QrCodePedidoConferenciaActivity.class);
        i.setFlags(0);
        // The result comes back in onActivityResult under REQUEST_QR_CODE.
        startActivityForResult(i,REQUEST_QR_CODE);
    }

    /**
     * Treats the text as an order id and sends conferência id 0; the server's conferência id then
     * opens the screen in EDITAR mode. An empty string does nothing. A non-numeric string throws
     * while parsing and, like any server error, shows the fixed "Pedido não localizado!" text.
     */
    private void getEditarConferenciaDireto(String numeroPedido){
        try{
            if (!"".equals(numeroPedido)) {
                final PedidoConferenciaRetornoServidor retornoServidor = new PedidoConferenciaRetornoServidor();
                retornoServidor.setpPedidoID(Integer.valueOf(numeroPedido));
                retornoServidor.setpPedidoConferenciaID(0);
                retornoServidor.setpUsuarioID(ControleAcesso.getInstance().getUser_current().getId());
                retornoServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {

                        Intent intent = new Intent(PedidoConferenciaVendaConsultaView.this, PedidoConferenciaVendaView.class);
                        intent.putExtra("id", retornoServidor.getpPedidoConferenciaID());
                        intent.putExtra("operacao", PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal());
                        mConsultar = true;
                        startActivity(intent);
                    }
                    @Override
                    public void OnErro(String pMensagemErro) {

                        MensagemView.show(PedidoConferenciaVendaConsultaView.this,"Pedido não localizado!" , MensagemView.MensageTipo.ERRO);
                    }
                });
                retornoServidor.gerarPedidoConferencia(PedidoConferenciaVendaConsultaView.this);
            }
        }catch (Exception e){
            MensagemView.show(PedidoConferenciaVendaConsultaView.this,"Pedido não localizado!" , MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Asks the server to resolve the access key to an order id, then continues through
     * getEditarConferenciaDireto with that id as text; server errors are shown with their own
     * message.
     */
    private void consultaPedidoChaveAcesso(String pChave) {
        try{
            final ControleReplicacaoCnsPedidoChaveAcesso controle = new ControleReplicacaoCnsPedidoChaveAcesso();
            controle.setChaveAcesso(pChave);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    getEditarConferenciaDireto(Integer.toString(controle.getPedidoID()));
                }
                @Override
                public void OnErro(String pMensagemErro) {
                    MensagemView.show(PedidoConferenciaVendaConsultaView.this,pMensagemErro , MensagemView.MensageTipo.ERRO);
                }
            });
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(PedidoConferenciaVendaConsultaView.this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onActivityResult(int pRequestCodigo, int pResultCodigo, Intent pData) {
        if(pResultCodigo == Activity.RESULT_OK && pRequestCodigo == REQUEST_QR_CODE){
            // Cleared so the onResume that follows does not query again; opening a conferência
            // sets it again in its success callback.
            mConsultar = false;
            if(pData != null) {
                String codigo = pData.getStringExtra("qr_code_codigo");

                try{
                    // A code of exactly 44 characters is looked up as an access key; any other
                    // length, for example "1234", is treated as an order id. A missing extra makes
                    // length() throw, which the catch turns into the fixed message.
                    if (codigo.length() == 44) {
                        consultaPedidoChaveAcesso(codigo);
                    } else {
                        getEditarConferenciaDireto(codigo);
                    }
                }catch (Exception e){
                    MensagemView.show(PedidoConferenciaVendaConsultaView.this,"Pedido não localizado!" , MensagemView.MensageTipo.ERRO);
                }
            }
        }
    }

    @Override
    public void onSetFiltro() {
        consultar();
    }
    /**
     * Only FINALIZADO and INICIADO get a color from the theme; every other status turns the band
     * white so reused cards keep no old color.
     */
    private void atualizarStatusPedido(CardView pItemView,TiposPedido.ConferenciaStatusTipo pStatus) {
        switch (pStatus){
            case FINALIZADO:
                pItemView.findViewById(R.id.lyPedidoStatus).
                        setBackgroundColor(getIconColor(TiposPedido.ConferenciaStatusTipo.FINALIZADO));
                break;
            case INICIADO:
                pItemView.findViewById(R.id.lyPedidoStatus).
                        setBackgroundColor(getIconColor(TiposPedido.ConferenciaStatusTipo.INICIADO));
                break;
            default:
                pItemView.findViewById(R.id.lyPedidoStatus).
                        setBackgroundColor(Color.WHITE);
                break;
        }
    }
    /**
     * Reads the status color from a theme attribute and is only called with FINALIZADO or
     * INICIADO, by atualizarStatusPedido. getColor falls back to 0 if the attribute is not set.
     * recycle() returns the TypedArray once the color has been read.
     */
    private int getIconColor(final TiposPedido.ConferenciaStatusTipo pStatus) {
        TypedArray ta = null;
        switch (pStatus) {
            case FINALIZADO:
                TypedValue attribute = new TypedValue();
                int[] attribute_ids = {R.attr.status_finalizado};
                ta = obtainStyledAttributes(attribute.data, attribute_ids);
                break;
            case INICIADO:
                attribute = new TypedValue();
                attribute_ids = new int[]{R.attr.status_iniciado};
                ta = obtainStyledAttributes(attribute.data, attribute_ids);
                break;
        }
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    /**
     * A conferência id of 0 offers only Iniciar; any other id offers Visualizar and Editar. The
     * submenu listener is set on every click, before show().
     */
    private void onClickPedido(final Integer pPedidoConferenciaID, final Integer pPedidoID, final Integer pMobileUsuarioID) {
        mSubMenuDialog.setOnPedidoConferenciaSubMenuClick(OnPedidoConferenciaSubMenuClickPedidoServidor);
        if(pPedidoConferenciaID == 0) {
            mSubMenuDialog.setIniciar(true);
            mSubMenuDialog.setVisualizar(false);
            mSubMenuDialog.setEditar(false);
        } else  {
            mSubMenuDialog.setIniciar(false);
            mSubMenuDialog.setVisualizar(true);
            mSubMenuDialog.setEditar(true);
        }
        mSubMenuDialog.show(this, pPedidoConferenciaID, pPedidoID, pMobileUsuarioID, PedidoConferenciaSubmenuDialog.DialogConferenciaDescricaoView.CONFERENCIA);
    }

    /**
     * A plain holder that is saved whole through putObject, so the query keeps its results and
     * filters across recreation.
     */
    private static class Controle{
        public PedidoConferenciaVendaConsultaServidor mConsulta;
        public FiltrosDialog.Campos mFiltroCampos;
    }

    /**
     * Defaults: the company from Parametros, the last 30 days up to today by emission date, no
     * order number, ordering by emission date and priority -1. An exception is only logged, and
     * the fields set before it stay as they are.
     */
    private void setConsultaDefault(){
        try {
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpPrioridade(-1);
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }

}
