/*
 * Android activity that lists delivery-order conferences returned by a server query, shows them as
 * cards in a RecyclerView and opens a conference either from a card's submenu or from a scanned QR
 * code. The query object, its results and any open filter fields live in a Controle instance,
 * which is saved with putObject and restored with popObject so they survive recreation. onCreate
 * builds or restores Controle and the list, and onResume runs iniciarConsulta while mConsultar is
 * set. Query callbacks refresh the adapter, and the filter dialog re-runs the query through
 * onSetFiltro. Opening a conference sets mConsultar so the list reloads when the user comes back.
 */
package br.com.syrotix.view;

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
import br.com.syrotix.dialog.PedidoConferenciaEntregaSubmenuDialog;
import br.com.syrotix.dialog.PedidoConferenciaEntregaSubmenuDialog.OnPedidoConferenciaSubMenuClick;
import br.com.syrotix.dialog.PedidoConferenciaEntregaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoConferenciaEntregaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoConferenciaEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoConferenciaEntregaRetornoServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DBXException;

import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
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

public class PedidoConferenciaEntregaConsultaView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener {

    /**
     * Key under which Controle is stored in onSaveObjects and read back in onCreate.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    /**
     * Request code for the QR reader; onActivityResult acts only on results with this code and
     * RESULT_OK.
     */
    public final static int REQUEST_QR_CODE = 2;

    /**
     * State that must outlive recreation: the query with its filter parameters and results, and
     * the filter dialog's fields, which are non-null only while that dialog is open.
     */
    private static class Controle {
        public PedidoConferenciaEntregaConsultaServidor mConsulta;
        public FiltrosDialog.Campos mFiltroCampos;
    }

    /**
     * One submenu dialog reused for every card; onClickPedido sets its options and listener again
     * before each show.
     */
    private PedidoConferenciaEntregaSubmenuDialog  mSubMenuDialog;

    /**
     * Set by iniciarComponentes, after a conference is opened and after a QR result; onResume runs
     * iniciarConsulta once and then clears it.
     */
    private boolean mConsultar;

    private RecyclerView recyclerView = null;

    private ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro;
    private ControleReplicacaoPedido mControleReplicacaoPedido;
    private Controle mControle;

    /**
     * Holds only the inflated card; its child views are looked up by id on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }


    /**
     * Keeps no copy of the data: every call reads getResultado(), so a change to the results only
     * shows after notifyDataSetChanged.
     */
    public class PedidoConferenciaAdapter extends RecyclerView.Adapter<ViewHolder> {

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView attaches the card itself.
            CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_conferencia_item, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Each row maps a column name to its string value.
            final HashMap<String, String> registro = getResultado().get(position);

            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvID)).setText(registro.get("id"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvCliente)).setText(registro.get("lkp_cadastro_fantasia"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvTipoEntrega)).setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // origem is an ordinal of PedidoOrigem; a value outside the enum writes an empty text
            // so a reused card does not keep the previous row's origin.
            int origem = Integer.valueOf(registro.get("origem"));
            if((origem >= 0) && (origem < TiposPedido.PedidoOrigem.values().length)){
                ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[origem].toString());
            }
            else{
                ((TextView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvOrigem)).setText("");
            }

            // Ícone de envio da replicação do item
            ((ImageView)holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

            // deTexto turns the stored priority text into the enum that picks the priority icon.
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.deTexto(registro.get("prioridade_entrega")));

            // An empty status_conf becomes -1 instead of being parsed.
            int status = "".equals(registro.get("status_conf")) ? -1 : Integer.valueOf(registro.get("status_conf"));
            // An empty status or one outside ConferenciaStatusTipo shows "Não Iniciado" on a white
            // background, also on a reused card.
            if ((status >= 0) && (status < TiposPedido.ConferenciaStatusTipo.values().length)) {
                ((TextView) holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvStatus)).setText(TiposPedido.ConferenciaStatusTipo.values()[status].toString());
                // Colors the status strip from the current theme, or white for statuses without a
                // theme color.
                atualizarStatusPedido(holder.mCardView, TiposPedido.ConferenciaStatusTipo.values()[status]);
            } else {
                ((TextView) holder.mCardView.findViewById(R.id.PedidoConferencia_Pedido_tvStatus)).setText("N\u00e3o Iniciado");
                holder.mCardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(Color.WHITE);
            }

            // Abre o submenu da conferência ao clicar no item
            holder.mCardView.findViewById(R.id.lyPedidoConferenciaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty id becomes 0; a conference id of 0 makes onClickPedido offer only
                    // the option to start a conference.
                    int conferenciaId = (!"".equals(registro.get("conferencia_id"))) ?
                            Integer.valueOf(registro.get("conferencia_id")) : 0;
                    int pedidoId = (!"".equals(registro.get("id"))) ?
                            Integer.valueOf(registro.get("id")) : 0;

                    // The current user's id travels with the ids through the submenu to the server
                    // request.
                    onClickPedido(conferenciaId, pedidoId, ControleAcesso.getInstance().getUser_current().getId());
                }
            });

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Results stay null until a query has produced them, so the list starts empty.
            if(getResultado() == null)
                return 0;

            return getResultado().size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Controle, holding the query and any open filter state, survives recreation through
        // putObject/popObject. A new one is built, with the default filters, only when nothing was
        // saved.
        if(hasSavedInstance())
        {
            // popObject may give null, in which case the block below builds a fresh Controle.
            mControle = (Controle) popObject(OBJECT_CONTROLE);
        }

        if(mControle == null)
        {
            // A new query starts with the default filters from setConsultaDefault.
            mControle = new Controle();
            mControle.mConsulta = new PedidoConferenciaEntregaConsultaServidor();
            setConsultaDefault();
        }

        mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        // These flags only matter until onClickPedido replaces them for the clicked card.
        mSubMenuDialog = new PedidoConferenciaEntregaSubmenuDialog();
        mSubMenuDialog.setIniciar(true);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);
        // iniciarComponentes also sets mConsultar, so the first onResume runs the query.
        iniciarComponentes();
    }

    /**
     * Runs on resume; it either redraws kept results or sends a new query, and in both cases
     * attaches the completion callbacks.
     */
    private void iniciarConsulta() {

        // A restored instance reuses the results kept in mControle and skips the toast (false).
        // Otherwise, or when the results were cleared before opening a conferência, the query
        // below runs with the filters kept in mControle.
        boolean vRestaurar = hasSavedInstance() && (mControle.mConsulta.getConsultaPedidoConferenciaEntrega() != null);
        if(vRestaurar)
        {
            atualizarConsulta(false);
        }

        // The callback is attached even when restoring, so that a later query started from the
        // filters reports to this instance.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Releases the orientation lock taken in consultar() before the query was sent.
                GenericUtils.unlockOrientationChange(PedidoConferenciaEntregaConsultaView.this);
                atualizarConsulta(true);
            }

            @Override
            public void OnErro(String pMensagem) {

                GenericUtils.unlockOrientationChange(PedidoConferenciaEntregaConsultaView.this);

                // The list is refreshed on error too, so any kept results stay shown and a toast
                // appears when there are none.
                atualizarConsulta(true);

                MensagemView.show(PedidoConferenciaEntregaConsultaView.this, pMensagem, MensageTipo.ERRO);
            }
        });

        // This first query runs without the orientation lock that consultar() takes.
        if(!vRestaurar){
            try {
                mControle.mConsulta.consultar(PedidoConferenciaEntregaConsultaView.this);
            } catch (DBXException e) {
                MensagemView.show(PedidoConferenciaEntregaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
            }
        }
    }

    @Override
    protected void onSaveObjects() {
        // Controle is stored before the base class saves its own objects.
        putObject(OBJECT_CONTROLE, mControle);

        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A non-null mFiltroCampos after recreation means the filter dialog was open; it is shown
        // again at once and without animation.
        if(hasSavedInstance())
        {
            if(mControle.mFiltroCampos != null)
            {
                abrirFiltros(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the query only when something asked for it, then clears the request so later
        // resumes don't query again.
        if(mConsultar)
            iniciarConsulta();

        mConsultar = false;
    }

    private void iniciarComponentes() {

        mConsultar = true;

        recyclerView = findViewById(R.id.PedidoConferenciaConsultaView_rvRegistros);

        // Phones get a single column, tablets a grid of two columns.
        boolean isTablet = FuncoesUteis.isDispositivoTablet(PedidoConferenciaEntregaConsultaView.this);

        if(!isTablet){
            recyclerView.setLayoutManager(new LinearLayoutManager(PedidoConferenciaEntregaConsultaView.this));
        }
        else
        {
            recyclerView.setLayoutManager((new GridLayoutManager(PedidoConferenciaEntregaConsultaView.this, 2)));
        }

        recyclerView.setAdapter(new PedidoConferenciaAdapter());
    }

    /**
     * Locks orientation while the query runs; the callbacks set in iniciarConsulta unlock it, and
     * a failure to start unlocks it here at once.
     */
    private void consultar() {
        try {
            GenericUtils.lockOrientationChange(PedidoConferenciaEntregaConsultaView.this);
            mControle.mConsulta.consultar(PedidoConferenciaEntregaConsultaView.this);
        } catch (Exception e) {
            GenericUtils.unlockOrientationChange(PedidoConferenciaEntregaConsultaView.this);
            MensagemView.show(PedidoConferenciaEntregaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
        }
    }

    /**
     * When results exist the adapter redraws them; when they are null a toast appears only if
     * pMessage is true. For example, a restore passes false, so an empty restored list shows no
     * toast.
     */
    private void atualizarConsulta(boolean pMessage) {

        if(getResultado() != null){
            ((RecyclerView) findViewById(R.id.PedidoConferenciaConsultaView_rvRegistros)).getAdapter().notifyDataSetChanged();
        }else if(pMessage){
            Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Menu entry point; the dialog is posted to the menu item's view instead of shown at once.
     */
    private void abrirFiltros() {
        abrirFiltros(true);
    }

    private void abrirFiltros(boolean pOnPost) {

        // The dialog receives the query object so the chosen filters are written into it, and the
        // menu item's view as its anchor.
        final PedidoConferenciaEntregaFiltrosDialog dialog = new PedidoConferenciaEntregaFiltrosDialog(this, this, mControle.mConsulta, findViewById(R.id.menu_pedido_minha_conferencia_filtros));

        // Fields saved before recreation are put back into the new dialog.
        if(mControle.mFiltroCampos != null)
        {
            dialog.setCampos(mControle.mFiltroCampos);
        }

        // Controle keeps a reference to the dialog's live fields, so onSaveObjects saves whatever
        // the user has entered so far.
        mControle.mFiltroCampos = dialog.getCampos();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface pDialogInterface) {

                // Clearing the fields marks the dialog as closed, so onStart will not reopen it
                // after recreation.
                mControle.mFiltroCampos = null;

            }
        });

        // When pOnPost is true the show runs later on the UI thread through the anchor view's
        // queue; when false, as in onStart, it shows at once without animation.
        if(pOnPost)
            findViewById(R.id.menu_pedido_minha_conferencia_filtros).post(new Runnable() {

                @Override
                public void run() {
                    dialog.show();
                }
            });
        else
        {
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedido_minha_conferencia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the barcode and filter items act; any item, handled or not, reports the event as
        // consumed.
        switch (item.getItemId())
        {
            case(R.id.menu_pedido_minha_conferencia_barcode):
                abrirCodeReader();
                break;
            case(R.id.menu_pedido_minha_conferencia_filtros):
                abrirFiltros();
                break;
            default:
                break;
        }

        return true;
    }

    private void abrirCodeReader(){

        // Flags are cleared to 0, so the QR activity starts with default launch behaviour and its
        // result comes back under REQUEST_QR_CODE.
        Intent startIntent = new Intent(this, QrCodePedidoConferenciaActivity.class);

        startIntent.setFlags(0);
        startActivityForResult(startIntent, REQUEST_QR_CODE);
    }

    /**
     * Treats pCodigo as an order id, asks the server for a conference of that order and, on
     * success, opens it for editing. A code that is not a number throws in Integer.valueOf and
     * ends in the "Pedido não localizado!" message.
     */
    private void getEditarConferenciaDireto(final String pCodigo) {
        try {
            if(pCodigo != "") {
                final PedidoConferenciaEntregaRetornoServidor retornoServidor = new PedidoConferenciaEntregaRetornoServidor();
                retornoServidor.setpPedidoID(Integer.valueOf(pCodigo));
                // Conference id 0 is sent, and after completion the id is read back from the same
                // object in OnSucesso to open the right conference.
                retornoServidor.setpPedidoConferenciaID(0);
                retornoServidor.setpUsuarioID(ControleAcesso.getInstance().getUser_current().getId());
                retornoServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {

                        Intent intent = new Intent(PedidoConferenciaEntregaConsultaView.this, PedidoConferenciaEntregaView.class);
                        intent.putExtra("id", retornoServidor.getpPedidoConferenciaID());
                        intent.putExtra("operacao", PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal());

                        // The list reloads when the user returns from the edit screen.
                        mConsultar = true;
                        startActivity(intent);
                    }

                    @Override
                    public void OnErro(String pMensagem) {
                        MensagemView.show(PedidoConferenciaEntregaConsultaView.this, "Pedido n\u00e3o localizado!", MensageTipo.ERRO);
                    }
                });

                retornoServidor.gerarPedidoConferencia(this);
            }
        } catch (Exception e) {
            MensagemView.show(PedidoConferenciaEntregaConsultaView.this, "Pedido n\u00e3o localizado!", MensageTipo.ERRO);
        }
    }

    /**
     * Consulta o pedido pela chave de acesso lida do QR Code e abre a conferência para edição.
     */
    private void consultaPedidoChaveAcesso(final String pChaveAcesso)
    {
        try {
            // Takes two server round trips: this one resolves the order id from the access key,
            // then getEditarConferenciaDireto obtains the conference for that order.
            final ControleReplicacaoCnsPedidoChaveAcesso controle = new ControleReplicacaoCnsPedidoChaveAcesso();
            controle.setChaveAcesso(pChaveAcesso);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    PedidoConferenciaEntregaConsultaView.this.getEditarConferenciaDireto(Integer.toString(controle.getPedidoID()));
                }

                @Override
                public void OnErro(String pMensagem) {
                    MensagemView.show(PedidoConferenciaEntregaConsultaView.this, pMensagem, MensageTipo.ERRO);
                }
            });

            controle.execute(this);

        } catch (Exception e) {
            MensagemView.show(PedidoConferenciaEntregaConsultaView.this, "Pedido n\u00e3o localizado!", MensageTipo.ERRO);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with other codes or a cancelled scan are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QR_CODE)
        {
            // Set before the code is handled, so the list reloads on return even if the lookup
            // fails.
            mConsultar = true;

            if (data != null) {

                String chaveAcesso = data.getStringExtra("qr_code_codigo");

                try {
                    // A code of exactly 44 characters is looked up as an access key; any other
                    // length, such as "12345", is taken as an order id. A missing extra makes
                    // length() throw, which ends in the error message.
                    if (chaveAcesso.length() == 44) {
                        consultaPedidoChaveAcesso(chaveAcesso);
                    } else {
                        // Código do pedido
                        getEditarConferenciaDireto(chaveAcesso);
                    }
                } catch (Exception e) {
                    MensagemView.show(PedidoConferenciaEntregaConsultaView.this, "Pedido n\u00e3o localizado!", MensageTipo.ERRO);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_conferencia_consulta_view;
    }

    /**
     * Called by the filter dialog once filters are applied; the query runs again with the values
     * the dialog wrote into mControle.mConsulta.
     */
    @Override
    public void onSetFiltro() {
        consultar();
    }

    /**
     * Each of the four priorities maps to its own drawable on the card.
     */
    private void atualizarPrioridadePedido(CardView pView, TiposPedido.PrioridadeEntregaTipo pPrioridade) {

        switch (pPrioridade){
            case BAIXA:
                ((ImageView) pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);
                break;
            case MEDIA:
                ((ImageView) pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
                break;
            case ALTA:
                ((ImageView) pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
                break;
            case URGENTE:
                ((ImageView) pView.findViewById(R.id.PedidoConferencia_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
                break;
        }
    }

    /**
     * Only INICIADO and FINALIZADO take a color from the theme; every other status paints the
     * strip white.
     */
    private void atualizarStatusPedido(CardView pView, TiposPedido.ConferenciaStatusTipo pStatus) {

        switch (pStatus){
            case INICIADO:
                pView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.ConferenciaStatusTipo.INICIADO));
                break;

            case FINALIZADO:
                pView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.ConferenciaStatusTipo.FINALIZADO));
                break;

            default:
                pView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(Color.WHITE);
                break;
        }
    }

    /**
     * Reads the status color from a theme attribute, so each theme can set its own. It is only
     * called for INICIADO and FINALIZADO, the two cases that set typedArray.
     */
    private int getIconColor(TiposPedido.ConferenciaStatusTipo pStatus) {
        //busca a cor do status de acordo com o tema atual
        TypedArray typedArray = null;

        switch (pStatus){
            case INICIADO:
                typedArray = this.obtainStyledAttributes(new TypedValue().data,  new int [] { R.attr.status_iniciado });
                break;

            case FINALIZADO:
                typedArray = this.obtainStyledAttributes(new TypedValue().data,  new int [] { R.attr.status_finalizado });
                break;
        }


        // Gives 0 when the theme does not define the attribute; the TypedArray is recycled right
        // after the read.
        int background = typedArray.getColor(0,0);

        typedArray.recycle();

        return background;
    }

    /**
     * Listener shared by every card's submenu. For start, edit and view it asks the server for the
     * order's conference, then opens PedidoConferenciaEntregaView with the returned conference id
     * and the chosen option's ordinal as the operation.
     */
    private OnPedidoConferenciaSubMenuClick OnPedidoConferenciaSubMenuClickPedidoServidor = new OnPedidoConferenciaSubMenuClick() {
        @Override
        public void SubMenuClick(PedidoConferenciaSubmenuSubMenuTipo pClick, final int pConferenciaId, final int pPedidoId, final int pUsuarioId) {

            try {

                switch (pClick){
                    case INICIAR:
                    case EDITAR:
                    case VISUALIZAR:
                        final PedidoConferenciaEntregaRetornoServidor retornoServidor = new PedidoConferenciaEntregaRetornoServidor();
                        retornoServidor.setpPedidoID(pPedidoId);
                        retornoServidor.setpPedidoConferenciaID(pConferenciaId);
                        retornoServidor.setpUsuarioID(pUsuarioId);
                        retornoServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                            @Override
                            public void OnSucesso() {

                                // Dropping the stored query makes iniciarConsulta send a new query
                                // on return instead of restoring, and the adapter is told so it
                                // does not keep showing the cleared rows.
                                mControle.mConsulta.setConsultaPedidoConferenciaEntrega(null);
                                mControle.mConsulta.getResultado().clear();
                                recyclerView.getAdapter().notifyDataSetChanged();

                                Intent intent = new Intent(PedidoConferenciaEntregaConsultaView.this, PedidoConferenciaEntregaView.class);
                                intent.putExtra("id", retornoServidor.getpPedidoConferenciaID());
                                // The receiving screen gets the option as its ordinal, so the
                                // order of PedidoConferenciaSubmenuSubMenuTipo matters to it.
                                intent.putExtra("operacao", pClick.ordinal());

                                mConsultar = true;
                                startActivity(intent);
                            }

                            @Override
                            public void OnErro(String pMensagem) {
                                MensagemView.show(PedidoConferenciaEntregaConsultaView.this, "Pedido n\u00e3o localizado!", MensageTipo.ERRO);
                            }
                        });

                        retornoServidor.gerarPedidoConferencia(PedidoConferenciaEntregaConsultaView.this);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                MensagemView.show(PedidoConferenciaEntregaConsultaView.this, "Pedido n\u00e3o localizado!", MensageTipo.ERRO);
            }
        }
    };

    /**
     * Chooses the submenu options from the conference id: 0 means no conference yet, so only start
     * is offered; any other id offers view and edit.
     */
    private void onClickPedido(final Integer pConferenciaId, Integer pPedidoId, Integer pUsuarioId){

        mSubMenuDialog.setOnPedidoConferenciaSubMenuClick(OnPedidoConferenciaSubMenuClickPedidoServidor);

        if (pConferenciaId == 0) {
            mSubMenuDialog.setIniciar(true);
            mSubMenuDialog.setVisualizar(false);
            mSubMenuDialog.setEditar(false);
        }

        else {
            mSubMenuDialog.setIniciar(false);
            mSubMenuDialog.setVisualizar(true);
            mSubMenuDialog.setEditar(true);
        }

        // The ids are passed to the dialog, which hands them back in SubMenuClick together with
        // the chosen option.
        mSubMenuDialog.show(PedidoConferenciaEntregaConsultaView.this, pConferenciaId, pPedidoId, pUsuarioId, PedidoConferenciaEntregaSubmenuDialog.DialogConferenciaDescricaoView.CONFERENCIA);
    }

    /**
     * Returns the query's current rows, which may be null before any result; the adapter and
     * atualizarConsulta check for that.
     */
    public ArrayList<HashMap<String, String>> getResultado()
    {
        return mControle.mConsulta.getResultado();
    }



    /**
     * Defaults: the company from Parametros, emission dates from 30 days ago up to today, no order
     * number, sorting by emission date and priority -1. If a step throws, the failure is only
     * logged and the fields set before it keep their values.
     */
    private void setConsultaDefault()
    {
        try {
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpPrioridade(-1);
        }
        catch (Exception pException)
        {
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }
}
