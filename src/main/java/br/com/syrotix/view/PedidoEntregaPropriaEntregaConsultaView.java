/*
 * Lists the company's own-delivery orders fetched by a server query and lets the user open one
 * from the list or by scanning a QR code. onCreate restores or creates a Controle that holds the
 * query object and any open filter fields. The first onResume runs iniciarConsulta, whose
 * completion callback refreshes the RecyclerView; the adapter reads rows straight from the query's
 * result list. The filter dialog edits the same query object and calls onSetFiltro to run it
 * again. A scanned code is resolved to an order ID and checked on the server, then abrirPedido
 * brings the order into local storage, checks that it has items and opens the order screen.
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
import android.view.MenuInflater;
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

public class PedidoEntregaPropriaEntregaConsultaView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener {
    /**
     * Request code for the QR reader; onActivityResult only acts on results that carry this code.
     */
    public static final int REQUEST_QR_CODE = 2;
    /**
     * Key under which Controle is stored by putObject and read back by popObject when the activity
     * is recreated.
     */
    private static final String OBJECT_CONTROLE = "object_controle";
    /**
     * Holds the query (with its parameters and results) and the state of an open filter dialog, so
     * both survive recreation.
     */
    private Controle mControle;
    /**
     * One replication controller reused by every abrirPedido call; each call replaces its order ID
     * and callback.
     */
    private ControleReplicacaoPedido mControleReplicacaoPedido;
    /**
     * Gates the query in onResume: set true at start-up and before opening an order, and cleared
     * after each onResume and on a QR result.
     */
    private boolean mConsultar;



//Controls
    private RecyclerView recyclerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(hasSavedInstance()){
            // On recreation the Controle saved in onSaveObjects comes back with its existing
            // results and filter fields.
            mControle = (Controle) popObject(OBJECT_CONTROLE);
        }

        // Runs on a first start, or when nothing was restored, so mConsulta is never null
        // afterwards.
        if(mControle == null){
            mControle = new Controle();
            mControle.mConsulta = new PedidoControleEntregaConsultaServidor();
        }
        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        // Also sets mConsultar to true, which makes the first onResume run iniciarConsulta.
        iniciarComponentes();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_controle_entrega_consulta_view;
    }

    private void iniciarConsulta(){
        // After recreation the earlier result is redrawn with no "no records" toast; on a fresh
        // start the default parameters are applied instead.
        if(hasSavedInstance()){
            if(mControle.mConsulta.getResultado()!=null){
                atualizarConsulta(false);
            }
        }else{
            setConsultaDefault();
        }

        // The callback is registered again on every run, because a restored query object is reused
        // from before recreation. Success and error both unlock the orientation that consultar()
        // locks, and both refresh the list.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                GenericUtils.unlockOrientationChange(PedidoEntregaPropriaEntregaConsultaView.this);
                atualizarConsulta(true);
            }

            @Override
            public void OnErro(String texto) {
                GenericUtils.unlockOrientationChange(PedidoEntregaPropriaEntregaConsultaView.this);
                atualizarConsulta(true);
                MensagemView.show(PedidoEntregaPropriaEntregaConsultaView.this, texto, MensagemView.MensageTipo.ERRO);
            }
        });

        // Only a fresh start queries right away; a recreated screen keeps the rows it already has.
        if(!hasSavedInstance()){
            setConsultaDefault();
            try {
                mControle.mConsulta.consultar(this);
            } catch (DBXException e) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    @Override
    protected void onSaveObjects() {
        // Stored before super so the Controle is saved together with the rest of the instance
        // state.
        putObject(OBJECT_CONTROLE, mControle);
        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mFiltroCampos is non-null only while the filter dialog is open, because dismissing
        // clears it. In that case the dialog is reopened after recreation, with no animation and
        // without waiting for layout.
        if(hasSavedInstance()){
            if(mControle.mFiltroCampos != null){
                abrirFiltros(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void iniciarComponentes() {
        mConsultar = true;
        recyclerView = findViewById(R.id.PedidoControleEntregaConsultaView_rvRegistros);

        // Phones show one card per row; tablets show a two-column grid.
        if(!FuncoesUteis.isDispositivoTablet(this)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }else{
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        // The adapter reads getResultado() directly, so a refresh only needs notifyDataSetChanged.
        recyclerView.setAdapter(new PedidoEntregaPropriaAdapter());
    }

    private void consultar() {
        try {
            // Locking the orientation keeps the activity from being recreated mid-query. The lock
            // is released in the completion callback, or here if starting the query throws.
            GenericUtils.lockOrientationChange(this);
            mControle.mConsulta.consultar(this);
        } catch (Exception e) {
            GenericUtils.unlockOrientationChange(this);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void atualizarConsulta(boolean alertarRegistrosEncontrados) {
        // A null result with the flag set shows a toast. A non-null list, even an empty one, just
        // refreshes the adapter.
        if (getResultado() != null){
            RecyclerView rv = findViewById(R.id.PedidoControleEntregaConsultaView_rvRegistros);
            rv.getAdapter().notifyDataSetChanged();
        }else{
            if(alertarRegistrosEncontrados)
                Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }

    private void abrirFiltros(boolean esperarLayout) {
        // The dialog is anchored to the filter menu item's view and works on the same mConsulta,
        // so the filters it sets are the ones consultar() later uses.
        final PedidoControleEntregaFiltrosDialog dialog = new PedidoControleEntregaFiltrosDialog(this,  PedidoEntregaPropriaEntregaConsultaView.this,   mControle.mConsulta, findViewById(R.id.menu_pedido_entrega_filtros));

        // Fields from a dialog that was open before recreation are restored into the new dialog.
        if(mControle.mFiltroCampos!=null){
            dialog.setCampos(mControle.mFiltroCampos);
        }
        // The dialog's fields are kept for onSaveObjects; dismissing the dialog clears them so it
        // is not reopened.
        mControle.mFiltroCampos = dialog.getCampos();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mControle.mFiltroCampos = null;
            }
        });

        // From a menu tap, show is posted to the anchor view's queue so it runs after that view
        // has been laid out. On restore it is shown at once and without animation.
        if(esperarLayout){
            findViewById(R.id.menu_pedido_entrega_filtros).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }else{
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pedido_entrega, menu);
        return true;
    }

    /**
     * Ao selecionar um item de menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, returns true.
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
        return true;
    }
    private void abrirCodeReader() {
        // Flags are cleared on the intent; the scanned code comes back in onActivityResult under
        // REQUEST_QR_CODE.
        Intent intent = new Intent(this, QrCodePedidoActivity.class);
        intent.setFlags(0);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }



    private void consultaPedidoChaveAcesso(String chaveAcesso) {
        try {
            // First step for a 44-character code: the server resolves the access key to an order
            // ID, which is then passed to consultaPedido.
            final ControleReplicacaoCnsPedidoChaveAcesso controle = new ControleReplicacaoCnsPedidoChaveAcesso();
            controle.setChaveAcesso(chaveAcesso);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    consultaPedido(controle.getPedidoID());
                }
                @Override
                public void OnErro(String texto) {
                    MensagemView.show(PedidoEntregaPropriaEntregaConsultaView.this, texto, MensagemView.MensageTipo.ERRO);
                }
            });
            controle.execute(this);
        } catch (Exception e) {
            // This only catches failures while starting the lookup; errors that the server reports
            // arrive through OnErro.
            MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    private void consultaPedido(Integer pedidoID) {
        try {
            // Checks on the server that the order is an own-delivery order of the current company.
            // On success it opens the ID that the controller returns.
            final ControleReplicacaoVerificarPedidoEntrega controle = new ControleReplicacaoVerificarPedidoEntrega();
            controle.setPedidoID(pedidoID.intValue());
            controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.ENTREGAPROPRIA.ordinal());
            controle.setEmpresaID(Parametros.getInstace().getEmpresaInteger());
            // Only reads are done here; nothing is being sent.
            controle.setEnviando(false);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    abrirPedido(controle.getPedidoID());
                }
                @Override
                public void OnErro(String texto) {
                    MensagemView.show(PedidoEntregaPropriaEntregaConsultaView.this, texto, MensagemView.MensageTipo.ERRO);
                }
            });
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QR_CODE) {
            // Keeps the list from being queried again by onResume after returning from the
            // scanner.
            mConsultar = false;
            if (data != null) {
                String qrCode = data.getStringExtra("qr_code_codigo");
                try {
                    // A 44-character code is treated as an access key; anything else is parsed as
                    // an integer order ID. For example, "123" calls consultaPedido(123), while
                    // "12A" throws NumberFormatException and shows "not found".
                    if(qrCode.length() == 44){
                        consultaPedidoChaveAcesso(qrCode);
                    }else{
                        consultaPedido(Integer.valueOf(qrCode));
                    }
                } catch (Exception e) {
                    MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
                }
            }
        }
    }


    @Override
    public void onSetFiltro() {
        // Callback from the filter dialog: runs the query again with the parameters the dialog
        // wrote into mConsulta.
        consultar();
    }


    /**
     * Static nested holder saved and restored as one object across recreation.
     */
    private static class Controle {
        public FiltrosDialog.Campos mFiltroCampos;
        public PedidoControleEntregaConsultaServidor mConsulta;
    }



//region PedidoEntregaPropriaAdapter
public class PedidoEntregaPropriaAdapter  extends RecyclerView.Adapter<ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each item layout is rooted in a CardView; the holder keeps that card.
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pedido_entrega_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row maps column names to string values; the text fields are filled straight from
        // those columns.
        final HashMap<String, String> registro = getResultado().get(position);

        TextView tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvID);
        tv.setText(registro.get("id"));

        tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvCliente);
        tv.setText(registro.get("lkp_cliente"));

        tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvNroPedido);
        tv.setText(registro.get("nro_pedido"));

        tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvDtEmissao);
        tv.setText(registro.get("data_emissao"));

        tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvEmpresa);
        tv.setText(registro.get("lkp_empresa"));

        tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvValorTotal);
        tv.setText(registro.get("total_pedido"));

        tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvTipoEntrega);
        tv.setText(registro.get("lkp_sys_controle_entrega_tipo"));

        // origem is the ordinal of a PedidoOrigem value, and values outside the enum's range show
        // an empty text. For example, -1 gives "", while 0 gives the name of the first constant.
        int intOrigem = Integer.valueOf(registro.get("origem"));
        if(intOrigem >= 0 && intOrigem <TiposPedido.PedidoOrigem.values().length) {
            tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvOrigem);
            tv.setText(TiposPedido.PedidoOrigem.values()[intOrigem].toString());
        }else {
            tv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvOrigem);
            tv.setText("");
        }

        ImageView iv = holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_ReplicacaoEnvio);
        iv.setImageResource(R.drawable.ic_cloud_queue);

        // status and prioridade_entrega are read as ordinals of their enums and then passed to the
        // color and icon helpers.
        TiposPedido.PedidoEntregaStatus statusID = TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
        atualizarStatusPedido(holder.mCardView, statusID);

        int prioridadeInt = Integer.valueOf(registro.get("prioridade_entrega"));
        atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[prioridadeInt]);

        View lyPedido = holder.mCardView.findViewById(R.id.lyPedidoEntregaLayout);
        // Tapping the card opens the order by its id column through the same path a QR scan uses.
        lyPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirPedido(Integer.valueOf(registro.get("id")));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the first query has produced a result, so the list starts empty.
        if (getResultado() == null) return 0;
        return getResultado().size();
    }
}

/**
 * Keeps only the card; each bind looks up the card's children by ID.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public CardView mCardView;

    public ViewHolder(CardView v) {
        super(v);
        mCardView = v;
    }
}
//endregion

    private void atualizarPrioridadePedido(CardView cardView, TiposPedido.PrioridadeEntregaTipo prioridade) {
        // Picks the priority icon; any value other than the four listed leaves the icon unchanged.
        switch (prioridade) {
            case BAIXA:
                ImageView im = cardView.findViewById(R.id.PedidoEntrega_Pedido_prioridade);
                im.setImageResource(R.drawable.ic_baixa);
                break;
            case ALTA:
                im = cardView.findViewById(R.id.PedidoEntrega_Pedido_prioridade);
                im.setImageResource(R.drawable.ic_alta);
                break;
            case MEDIA:
                im = cardView.findViewById(R.id.PedidoEntrega_Pedido_prioridade);
                im.setImageResource(R.drawable.ic_media);
                break;
            case URGENTE:
                im = cardView.findViewById(R.id.PedidoEntrega_Pedido_prioridade);
                im.setImageResource(R.drawable.ic_urgente);
                break;

            default:
                break;
        }
    }

    private void validarPedido(Integer pedidoId) throws Exception {
        // Counts the pedido_item rows whose fk_pedido equals the order ID in the local database.
        String qtdProduto = BaseDados.getInstance().getLoockup(String.valueOf(pedidoId), "pedido_item" , "fk_pedido","count(*)",null);
        // A null or zero count throws ExceptionRes; abrirPedido's callback catches it and shows
        // the "order has no products" message.
        if(qtdProduto == null || Integer.valueOf(qtdProduto) == 0) {
            throw new ExceptionRes(R.string.pedido_sem_produto);
        }
    }


    @Override
    public void onResume() {
        // Queries only when mConsultar is set, which happens on the first start and after
        // returning from an opened order. Otherwise rotations and scanner returns would reload the
        // list.
        super.onResume();
        if(mConsultar){
            iniciarConsulta();
        }
        mConsultar = false;
    }

    /**
     * Returns the query object's live result list, shared by the adapter and atualizarConsulta; it
     * is null before the first result.
     */
    public ArrayList<HashMap<String, String>> getResultado(){
        return mControle.mConsulta.getResultado();
    }

    private void setConsultaDefault(){
        try {
            // Defaults: the current company, orders emitted between 30 days ago and today, no
            // order number, sorted by emission date, own delivery only, priority -1, not sending,
            // and pending delivery status.
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpTipoEntregaTipo(TiposPedido.ControleEntregaTipo.ENTREGA_PROPRIA.ordinal());
            mControle.mConsulta.setpPrioridade(-1);
            mControle.mConsulta.setpEnviando(false);
            mControle.mConsulta.setpEntregaStatus(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.PENDENTE.ordinal());
        } catch (Exception e) {
            // A failure is only logged and the query keeps whatever parameters it already had.
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }


    //Consulta de Pedido

//region Abrir Pedido
    private void abrirPedido(final Integer pPedidoId) {
        try {
            // Receives the order from the server into local storage before the order screen opens.
            mControleReplicacaoPedido.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
            mControleReplicacaoPedido.setPedidoID(pPedidoId);
            mControleReplicacaoPedido.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

                @Override
                public void OnSucesso() {
                    try {
                        // A null or zero ID after replication is treated as a failed open.
                        if (mControleReplicacaoPedido.getPedidoID() == null || mControleReplicacaoPedido.getPedidoID().intValue() == 0) {
                            throw new ExceptionRes(R.string.erro_ao_abrir_pedido);
                        }

                        validarPedido(pPedidoId);

                        Intent intent = new Intent(PedidoEntregaPropriaEntregaConsultaView.this, PedidoEntregaPropriaView.class);
                        intent.putExtra("tipo", TiposPedido.TipoEntregaTipo.ENTREGAPROPRIA);
                        intent.putExtra("id", mControleReplicacaoPedido.getPedidoID());
                        // Set before leaving so that the list is queried again when the user
                        // returns from the order screen.
                        mConsultar = true;
                        startActivity(intent);

                    } catch (Exception e1) {
                        MensagemView.show(PedidoEntregaPropriaEntregaConsultaView.this, FuncoesUteis.getExceptionMessage(e1), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String texto) {
                    MensagemView.show(PedidoEntregaPropriaEntregaConsultaView.this, texto, MensagemView.MensageTipo.ERRO);
                }
            });

            mControleReplicacaoPedido.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
//endregion

    private void atualizarStatusPedido(CardView cardView, TiposPedido.PedidoEntregaStatus pedidoEntregaStatus) {
        // Colors the status strip of the card with a theme color for each status; other statuses
        // leave the background unchanged.
        switch (pedidoEntregaStatus) {
            case SEM_ENTREGA:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
                break;
            case PARCIAL_ENTREGUE:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
                break;
            case ENTREGUE:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
                break;
            case ENVIADO:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
                break;
            case PARCIAL_ENVIADO:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the status color from a theme attribute. A new TypedValue's data is 0, and that
     * value is passed as the style resource.
     */
    private int getIconColor(TiposPedido.PedidoEntregaStatus statusTipo){
        TypedArray a = null;
        switch (statusTipo) {
            case SEM_ENTREGA:
                TypedValue value = new TypedValue();
                a = this.obtainStyledAttributes(value.data, new int[]{
                        R.attr.PedidoEntregaSemEntregaColor});
                break;
            case PARCIAL_ENTREGUE:
                value = new TypedValue();
                a = this.obtainStyledAttributes(value.data, new int[]{
                        R.attr.PedidoEntregaParcialEntregueColor});
                break;
            case ENTREGUE:
                value = new TypedValue();
                a = this.obtainStyledAttributes(value.data, new int[]{
                        R.attr.PedidoEntregaEntregueColor});
                break;
            case ENVIADO:
                value = new TypedValue();
                a = this.obtainStyledAttributes(value.data, new int[]{
                        R.attr.PedidoEntregaEnviadoColor});
                break;
            case PARCIAL_ENVIADO:
                value = new TypedValue();
                a = this.obtainStyledAttributes(value.data, new int[]{
                        R.attr.PedidoEntregaParcialEnviadoColor});
                break;

            default:
                break;
        }

        // Returns 0 when the theme does not define the attribute.
        int defaultColor = 0;
        int color = a.getColor(0, defaultColor);
        // The TypedArray is recycled once its color has been read.
        a.recycle();

        return color;
    }

}
