/*
 * Lists store-pickup orders that a server query returns, shows them as cards in a RecyclerView,
 * and lets the user filter the list, scan a QR code or tap a card to open one order. onCreate
 * restores or creates a Controle that holds the query, its result and any open filter dialog's
 * fields. The first onResume (and any onResume after an order was opened) starts the query, and
 * its callbacks refresh the adapter, which reads the result straight from Controle. A scanned code
 * resolves to an order id, through an access-key lookup when needed, and then to an order check.
 * Opening an order replicates it, confirms it has items and starts the detail screen.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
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
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoControleEntregaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoControleEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DBXException;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoCnsPedidoChaveAcesso;
import genericFutura.replicador.controle.ControleReplicacaoVerificarPedidoEntrega;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoRetiraLojaConsultaView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener {
    /**
     * Key under which onSaveObjects stores Controle and onCreate pops it back after the activity
     * is recreated.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    /**
     * Request code given to startActivityForResult for the scanner and matched in
     * onActivityResult.
     */
    public static final int REQUEST_QR_CODE = 2;
    /**
     * Holds the state that must outlive activity recreation: the server query with its parameters
     * and result, and the filter fields of the filter dialog, which is null while no dialog is
     * open.
     */
    private static class Controle {
        public PedidoControleEntregaConsultaServidor mConsulta;
        public FiltrosDialog.Campos mFiltroCampos;
    }
    /**
     * One instance serves every abrirPedido call, and its completion callback is replaced on each
     * call.
     */
    private ControleReplicacaoPedido mControleReplicacaoPedido;
    private Controle mControle;
    private RecyclerView recyclerView = null;
    /**
     * When true, the next onResume runs iniciarConsulta. It is set true in iniciarComponentes and
     * just before an order screen is started, and cleared by onResume and by a scanner result.
     */
    private boolean mConsultar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasSavedInstance()) {
            // Takes back the Controle saved by onSaveObjects, so an earlier query result and open
            // filter state are kept across rotation.
            mControle = (Controle) popObject(OBJECT_CONTROLE);
        }

        // Covers both a fresh start and a restore where popObject gave nothing: the new query
        // object has no result yet.
        if (mControle == null) {
            mControle = new Controle();
            mControle.mConsulta = new PedidoControleEntregaConsultaServidor();
        }

        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        iniciarComponentes();
    }

    /**
     * On a restored instance it only redraws the existing result, with no toast and no new
     * request. On a fresh start it applies the default filters and sends the query. In both cases
     * it first attaches the completion listener.
     */
    private void iniciarConsulta(){

        if (hasSavedInstance()) {
            if (mControle.mConsulta.getResultado() != null) {
                atualizarConsulta( false);
            }
        } else {
            setConsultaDefault();
        }

        // The listener is reattached on every call so the callbacks reach this activity instance.
        // Both branches release the orientation lock that consultar() takes and refresh the list,
        // and the error branch also shows the server message.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                GenericUtils.unlockOrientationChange(PedidoRetiraLojaConsultaView.this);
                atualizarConsulta(true);
            }
            @Override
            public void OnErro(String statusMessage) {
                GenericUtils.unlockOrientationChange(PedidoRetiraLojaConsultaView.this);
                atualizarConsulta( true);
                MensagemView.show(PedidoRetiraLojaConsultaView.this, statusMessage, MensagemView.MensageTipo.ERRO);
            }
        });

        if (!hasSavedInstance()) {
            // setConsultaDefault also ran above on this path, so the same defaults are set a
            // second time just before the request.
            setConsultaDefault();
            try {
                // Unlike consultar(), this call does not lock orientation first; the callbacks
                // unlock it either way.
                mControle.mConsulta.consultar(PedidoRetiraLojaConsultaView.this);
            } catch (DBXException e) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    @Override
    protected void onSaveObjects() {
        // Stores Controle, with its query result and filter fields, under OBJECT_CONTROLE for
        // onCreate to pop.
        putObject(OBJECT_CONTROLE, mControle);
        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A non-null mFiltroCampos means the filter dialog was open when the activity was
        // recreated, so it is reopened at once, without animation, with the saved fields.
        if( hasSavedInstance() && mControle.mFiltroCampos != null ) {
            abrirFiltros( false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void iniciarComponentes(){

        // Makes the first onResume load the list.
        mConsultar = true;

        recyclerView = findViewById(R.id.PedidoControleEntregaConsultaView_rvRegistros);
        // Phones get a single-column list and tablets a two-column grid of the same cards.
        if (!FuncoesUteis.isDispositivoTablet(this)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }

        // The adapter reads getResultado() on each bind, so a refresh only needs
        // notifyDataSetChanged.
        recyclerView.setAdapter(new PedidoRetiraLojaAdapter());
    }

    /**
     * Locks orientation so a rotation cannot recreate the activity while the request runs. The
     * lock is released here only when the call throws at once; otherwise the completion callbacks
     * release it.
     */
    private void consultar() {
        try {
            GenericUtils.lockOrientationChange(this);
            mControle.mConsulta.consultar(this);
        } catch (Exception exception) {
            GenericUtils.unlockOrientationChange(this);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(exception), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * pIsAlert is true only from the query callbacks, so restoring a saved instance never shows
     * the toast. A null result shows the toast, while a non-null but empty list just redraws with
     * no rows.
     */
    private void atualizarConsulta(boolean pIsAlert) {
        if (getResultado() != null) {
            // This local variable shadows the field and finds the same RecyclerView again by id.
            RecyclerView recyclerView = findViewById(R.id.PedidoControleEntregaConsultaView_rvRegistros);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            if (pIsAlert) {
                Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void abrirFiltros() {
        abrirFiltros( true);
    }

    /**
     * Builds the filter dialog on the shared query object, anchored to the filter menu item's
     * view. pAnimation false is the restore path from onStart.
     */
    private void abrirFiltros( boolean pAnimation ) {
        final PedidoControleEntregaFiltrosDialog filtrosDialog = new PedidoControleEntregaFiltrosDialog(this, this, mControle.mConsulta, findViewById(R.id.menu_pedido_entrega_filtros));

        // Refills the dialog with the fields kept from before recreation.
        if( mControle.mFiltroCampos != null ) {
            filtrosDialog.setCampos(mControle.mFiltroCampos);
        }

        // Keeping the dialog's own fields object lets onSaveObjects save the live filter input and
        // lets onStart tell that the dialog was open.
        mControle.mFiltroCampos = filtrosDialog.getCampos();

        filtrosDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the fields on dismiss marks the dialog as closed, so a later recreation
                // does not reopen it.
                mControle.mFiltroCampos = null;
            }
        });

        if(pAnimation) {
            // The show is posted to the anchor view's queue, so it runs after the current menu
            // handling finishes on the UI thread.
            findViewById(R.id.menu_pedido_entrega_filtros).post(new Runnable() {
                @Override
                public void run() {
                    filtrosDialog.show();
                }
            });
        }else{
            // Restored dialogs appear without their opening animation.
            filtrosDialog.setAnimationOnShow(false);
            filtrosDialog.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_entrega, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_pedido_entrega_filtros:
                abrirFiltros();
                break;
            case R.id.menu_pedido_entrega_barcode:
                abrirCodeReader();
                break;
            default:
                break;
        }
        // Every item counts as handled, including ids not listed above.
        return true;
    }

    private void abrirCodeReader(){
        Intent intent = new Intent(this, QrCodePedidoActivity.class);
        // Clears any intent flags, so the scanner starts with default launch behaviour.
        intent.setFlags(0);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }

    /**
     * Checks on the server that the order exists for store pickup in the current company. On
     * success it opens the order by the id the checking control returns.
     */
    private void consultaPedido( Integer pPedidoID){
        try {
            final ControleReplicacaoVerificarPedidoEntrega controle = new ControleReplicacaoVerificarPedidoEntrega();
            controle.setPedidoID(pPedidoID);
            // The server receives the ordinal of RETIRA, not the enum itself.
            controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.RETIRA.ordinal());
            controle.setEmpresaID(Parametros.getInstace().getEmpresaInteger());
            controle.setEnviando(false);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    abrirPedido( controle.getPedidoID() );
                }

                @Override
                public void OnErro(String statusMessage) {
                    MensagemView.show(PedidoRetiraLojaConsultaView.this, statusMessage, MensagemView.MensageTipo.ERRO);
                }
            });
            // A failure thrown while the call is set up or started shows the generic not-found
            // message, while failures the server reports come through OnErro with its own message.
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Turns a 44-character access key into an order id on the server, then hands that id to
     * consultaPedido for the pickup check and opening.
     */
    private void consultaPedidoChaveAcesso( String pChaveAcesso){
        try {
            final ControleReplicacaoCnsPedidoChaveAcesso controle = new ControleReplicacaoCnsPedidoChaveAcesso();
            controle.setChaveAcesso( pChaveAcesso );
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    consultaPedido(controle.getPedidoID() );
                }

                @Override
                public void OnErro(String statusMessage) {
                    MensagemView.show(PedidoRetiraLojaConsultaView.this, statusMessage, MensagemView.MensageTipo.ERRO);
                }
            });
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans are ignored without any message.
        if( resultCode == RESULT_OK ) {
            switch (requestCode) {
                case REQUEST_QR_CODE:
                    // Stops this resume from reloading the list, since the scan leads to opening
                    // one order instead.
                    mConsultar = false;

                    if (data != null) {
                        // Reads the scanned text the scanner returns under this extra key.
                        String codigoQRCoce = data.getStringExtra("qr_code_codigo");
                        try {
                            // 44 characters: access key, otherwise the order id
                            if (codigoQRCoce.length() == 44) {
                                consultaPedidoChaveAcesso(codigoQRCoce);
                            } else {
                                // Any other length is parsed as a numeric order id, so "12345"
                                // calls consultaPedido(12345). A non-numeric code, or a missing
                                // extra that leaves the string null, throws and is caught below
                                // with the generic message.
                                consultaPedido(Integer.valueOf(codigoQRCoce));
                            }
                        } catch (Exception e) {
                            MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSetFiltro() {
        consultar();
    }

    /**
     * Maps the four priority levels to their icons, and any other value leaves the card's current
     * image as it is.
     */
    private void atualizarPrioridadePedido( CardView pPedidoEntregaCard, TiposPedido.PrioridadeEntregaTipo pPrioridadeEntregaTipo ){
        switch (pPrioridadeEntregaTipo ) {
            case URGENTE:
                ((ImageView) pPedidoEntregaCard.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
                break;
            case ALTA:
                ((ImageView) pPedidoEntregaCard.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
                break;
            case MEDIA:
                ((ImageView) pPedidoEntregaCard.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
                break;
            case BAIXA:
                ((ImageView) pPedidoEntregaCard.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);
                break;
        }
    }

    /**
     * Counts the rows of pedido_item whose fk_pedido equals the id through a database lookup. A
     * null or "0" count throws ExceptionRes with the no-product message, and a non-numeric count
     * fails in Integer.valueOf.
     */
    private void validarPedido(Integer pPedidoID) throws Exception {
        String totalItens = BaseDados.getInstance().getLoockup( String.valueOf(pPedidoID), "pedido_item", "fk_pedido", "count(*)",null);
        if (totalItens == null || Integer.valueOf(totalItens) == 0)
            throw new ExceptionRes(R.string.pedido_sem_produto);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the query only on the first resume or after returning from an order screen, then
        // clears the flag so later resumes, such as after the scanner, keep the current list.
        if( mConsultar ) {
            iniciarConsulta();
        }
        
        mConsultar = false;
    }

    /**
     * Binds each query row, a map of column name to string, to one inflated order card.
     */
    public class PedidoRetiraLojaAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView pedidoCard = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_item, parent, false);
            return new ViewHolder(pedidoCard);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // getResultado() is non-null here because getItemCount returns 0 when it is null.
            final HashMap<String, String> registro = getResultado().get(position);

            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvID)).setText(registro.get("id"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvTipoEntrega)).setText( registro.get("lkp_sys_controle_entrega_tipo") );
            // origem is turned into a PedidoOrigem name only when it is a valid ordinal, so "-1"
            // or a value past the last constant shows an empty text. The string itself must parse
            // as an integer.
            int origemID = Integer.valueOf(registro.get("origem"));
            if( origemID >= 0  && origemID  <  TiposPedido.PedidoOrigem.values().length )
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[origemID].toString());
            else
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvOrigem)).setText("");
            ((ImageView) holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue );

            // status and prioridade_entrega must parse to valid ordinals of their enums, because
            // values() is indexed with them directly.
            TiposPedido.PedidoEntregaStatus pedidoStatus = TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
            atualizarStatusPedido(holder.mCardView, pedidoStatus);

            int prioridade = Integer.valueOf(registro.get("prioridade_entrega"));
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[prioridade]);

            // The click handler captures this row's map, so tapping opens the order whose id was
            // bound, even after later scrolling.
            holder.mCardView.findViewById(R.id.lyPedidoEntregaLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirPedido(Integer.valueOf(registro.get("id")));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null result gives an empty list, not an error.
            return (getResultado() == null ? 0 : getResultado().size());
        }
    }

    /**
     * Asks the server to replicate the order (RECEBER_PEDIDO). On success it checks the id,
     * confirms the order has items and opens PedidoRetiraLojaView. Errors from the server appear
     * through OnErro, and errors thrown while starting appear through the catch below.
     */
    private void abrirPedido(final Integer pPedidoID) {
        try {

            // Uses the br.com.syrotix replicator type names, fully qualified, not the imported
            // genericFutura ones.
            mControleReplicacaoPedido.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
            mControleReplicacaoPedido.setPedidoID(pPedidoID);
            mControleReplicacaoPedido.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    try {
                        // A null or zero id from the replication counts as a failed open and shows
                        // erro_ao_abrir_pedido.
                        if (mControleReplicacaoPedido.getPedidoID() == null || mControleReplicacaoPedido.getPedidoID() == 0)
                            throw new ExceptionRes(R.string.erro_ao_abrir_pedido);

                        // The item check uses the id passed in, while the intent below carries the
                        // id the control returned.
                        validarPedido(pPedidoID);
                        Intent intent = new Intent(PedidoRetiraLojaConsultaView.this, PedidoRetiraLojaView.class);
                        // The enum is passed as a Serializable extra under "tipo".
                        intent.putExtra("tipo", TiposPedido.TipoEntregaTipo.RETIRA);
                        intent.putExtra("id", mControleReplicacaoPedido.getPedidoID());
                        // Set before startActivity so returning from the order screen reloads the
                        // list in onResume.
                        mConsultar = true;
                        startActivity(intent);
                    }catch (Exception e) {
                        MensagemView.show(PedidoRetiraLojaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String statusMessage) {

                    MensagemView.show( PedidoRetiraLojaConsultaView.this, statusMessage, MensagemView.MensageTipo.ERRO);
                }
            });

            mControleReplicacaoPedido.execute(this);

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);

        }
    }

    /**
     * Paints the status strip of a card with the theme colour of each of the five statuses, and
     * any other status leaves the background unchanged.
     */
    private void atualizarStatusPedido(CardView pPedidoEntregaCard, TiposPedido.PedidoEntregaStatus pStatus) {
        switch (pStatus) {
            case PARCIAL_ENTREGUE:
                pPedidoEntregaCard.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
                break;
            case ENTREGUE:
                pPedidoEntregaCard.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
                break;
            case SEM_ENTREGA:
                pPedidoEntregaCard.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
                break;
            case ENVIADO:
                pPedidoEntregaCard.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
                break;
            case PARCIAL_ENVIADO:
                pPedidoEntregaCard.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
                break;
        }
    }

    /**
     * Reads one colour attribute per status from the activity theme. new TypedValue().data is 0,
     * so no extra style resource is given, and getColor falls back to 0 when the attribute is not
     * set.
     */
    private int getIconColor( TiposPedido.PedidoEntregaStatus pStatus ) {
        TypedArray typedArray;
        switch (pStatus) {
            case PARCIAL_ENVIADO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaParcialEnviadoColor});
                break;
            case ENVIADO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaEnviadoColor});
                break;
            case SEM_ENTREGA:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaSemEntregaColor});
                break;
            case PARCIAL_ENTREGUE:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaParcialEntregueColor});
                break;
            case ENTREGUE:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaEntregueColor});
                break;
            default:
                // Only the five statuses above have a colour. Those five are the only values
                // atualizarStatusPedido passes in.
                typedArray = null;
                break;
        }

        int color = typedArray.getColor(0, 0);
        // The TypedArray goes back to the framework once its colour has been read.
        typedArray.recycle();

        return color;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can find the card's child views without casting itemView.
         */
        public CardView mCardView;

        public ViewHolder(CardView cardView) {
            super(cardView);
            mCardView = cardView;
        }
    }

    /**
     * Both the adapter and atualizarConsulta read the current result through this method, and both
     * handle null.
     */
    public ArrayList<HashMap<String, String>> getResultado() {
        return mControle.mConsulta.getResultado();
    }

    /**
     * Default filters: the current company, getDateRetroativo(30) to the current date by emission
     * date, no order number, ordered by emission date, pickup type, not sending, priority -1 and
     * status SEM_ENTREGA. If any setter throws, only the method name is logged, so the setters
     * before it keep their new values.
     */
    private void setConsultaDefault() {
        try {
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpTipoEntregaTipo(TiposPedido.ControleEntregaTipo.RETIRA.ordinal());
            mControle.mConsulta.setpEnviando(false);
            mControle.mConsulta.setpPrioridade(-1);
            mControle.mConsulta.setpEntregaStatus(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.SEM_ENTREGA.ordinal());
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }

    @Override
    public int getLayoutId() {
        // Reuses the delivery-control consultation layout, which holds the RecyclerView found in
        // iniciarComponentes.
        return R.layout.activity_pedido_controle_entrega_consulta_view;
    }
}
