/*
 * Shows records fetched by a PedidoConferenciaConsultaServidor query as cards in a RecyclerView,
 * with a filter dialog that sets the query's criteria before each run. Tapping a card runs a
 * ControleReplicacaoPedido transfer and then opens PedidoConferenciaView for that record. An
 * intent carrying an "id" extra, delivered to the running activity, makes
 * ControleReplicacaoEnvioRegistro send that record and then re-run the query. The query object and
 * the open dialog's fields live in one Controle object, which is saved and restored across
 * activity recreation. Screen orientation is locked while a query runs and unlocked in its
 * completion callbacks.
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
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoConferenciaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoConferenciaConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements FiltrosDialog.FiltrosDialogListener so the filter dialog can call onSetFiltro here
 * once the user confirms the filters.
 */
public class PedidoConferenciaConsultaView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener {
    /**
     * Key used by onSaveObjects to store the Controle object and by onCreate to take it back with
     * popObject.
     */
    private final static String OBJECT_CONTROLE = "object_controle";

    /**
     * Holds the state that must survive recreation, stored and restored as a single object: the
     * query with its criteria and result list, and the fields of the filter dialog if it is open.
     */
    private static class Controle {
        public PedidoConferenciaConsultaServidor mConsulta;
        /**
         * Non-null only while the filter dialog is shown: abrirFiltros sets it and the dialog's
         * dismiss listener clears it, so onStart can tell whether to reopen the dialog after
         * recreation.
         */
        public FiltrosDialog.Campos mFiltroCampos;
    }

    private Controle mControle;
    /**
     * Both replication controllers are rebuilt on every onCreate and are not saved; each use sets
     * its own completion callback before execute.
     */
    private ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro;
    private ControleReplicacaoPedido mControleReplicacaoPedido;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If nothing was stored under the key, mControle stays null and the block below builds a
        // new query.
        if (hasSavedInstance()) {
            mControle = (Controle) popObject(OBJECT_CONTROLE);
        }

        if (mControle == null) {
            mControle = new Controle();
            mControle.mConsulta = new PedidoConferenciaConsultaServidor();
        }

        mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        // Must run before iniciarConsulta, because atualizarConsulta looks up the RecyclerView and
        // calls its adapter, which is set here.
        iniciarComponentes();

        iniciarConsulta();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void iniciarConsulta()
    {
        // After recreation the stored result is only shown again, without the empty-result toast;
        // on a fresh start the default criteria are loaded and no query runs yet.
        if (hasSavedInstance())
        {
            if (mControle.mConsulta.getResultado() != null)
            {
                atualizarConsulta(false);
            }
        }
        else
        {
            setConsultaDefault();
        }

        // The query object may come from saved state, so its activity and callback are set on
        // every create to point at this instance.
        mControle.mConsulta.setActivity(this);

        // Both outcomes undo the orientation lock taken in consultar and refresh the list;
        // atualizarConsulta(true) shows a toast when the result is null.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                GenericUtils.unlockOrientationChange(PedidoConferenciaConsultaView.this);
                atualizarConsulta(true);
            }

            @Override
            public void OnErro(String error) {
                GenericUtils.unlockOrientationChange(PedidoConferenciaConsultaView.this);
                atualizarConsulta(true);
                MensagemView.show(PedidoConferenciaConsultaView.this, error, MensagemView.MensageTipo.ERRO);
            }
        });

        // On a fresh start the filter dialog opens at once without animation; the query only runs
        // when the user confirms it through onSetFiltro. After recreation, reopening is left to
        // onStart.
        if (hasSavedInstance() == false)
        {
            abrirFiltros(false);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onSaveObjects() {
        // Stored before the superclass saves its own objects.
        putObject(OBJECT_CONTROLE, mControle);
        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reopens the dialog that was showing when state was saved; abrirFiltros hands the saved
        // fields to the new dialog.
        if ( hasSavedInstance() && mControle.mFiltroCampos  != null)
        {
            abrirFiltros(false);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // The extra is removed after it is read, so handling the same intent object again does not
        // send the record a second time. If the extra is not an int, 0 is used.
        if (intent.hasExtra("id") == true) {
            int pedidoID = intent.getIntExtra("id", 0);

            intent.removeExtra("id");

            enviarPedido(pedidoID);
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void enviarPedido(int pedidoID) {

        // Clears the registros left from an earlier send before BuscaPedidoConferencia loads those
        // of pedidoID.
        mControleReplicacaoEnvioRegistro.clearRegistros();
        mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        mControleReplicacaoEnvioRegistro.BuscaPedidoConferencia(pedidoID);
        mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // An empty result after the send counts as an error. Otherwise a toast
                    // confirms it and consultar re-runs the query with the current criteria, so
                    // the list reflects the change.
                    if (mControleReplicacaoEnvioRegistro.getResultado().size() <= 0)
                        throw new ExceptionRes(R.string.erro_recalculo_atualizacao_pedido);

                    Toast.makeText(PedidoConferenciaConsultaView.this, R.string.conferencia_efetuada_sucesso, Toast.LENGTH_SHORT).show();

                    consultar();
                } catch (Exception e) {
                    MensagemView.show(PedidoConferenciaConsultaView.this, FuncoesUteis.getExceptionMessage(e),
                            MensagemView.MensageTipo.ERRO);
                }

            }

            @Override
            public void OnErro(String error) {

                try {
                    MensagemView.show(PedidoConferenciaConsultaView.this, error, MensagemView.MensageTipo.ERRO);

                } catch (Exception e) {
                    MensagemView.show(PedidoConferenciaConsultaView.this, FuncoesUteis.getExceptionMessage(e),
                            MensagemView.MensageTipo.ERRO);
                }
            }
        });

        // Starts the replication, which reports back through the callback set above.
        mControleReplicacaoEnvioRegistro.execute(this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_conferencia_consulta_view;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void iniciarComponentes() {


            RecyclerView rvRegistros = findViewById(R.id.PedidoConferenciaConsultaView_rvRegistros);

            // Phones get a single column and tablets a two-column grid.
            if (FuncoesUteis.isDispositivoTablet(this) == false) {
                rvRegistros.setLayoutManager(new LinearLayoutManager(this));
            } else {
                rvRegistros.setLayoutManager(new GridLayoutManager(this, 2));
            }

            // The adapter reads getResultado() on every call, so calling notifyDataSetChanged
            // after a query is enough to show new data.
            rvRegistros.setAdapter(new PedidoConferenciaAdapter());


    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void consultar() {
        try {
            // Orientation is locked so the activity is not recreated mid-query. The completion
            // callbacks unlock it; if consultar throws before starting, it is unlocked here
            // instead.
            GenericUtils.lockOrientationChange(this);
            mControle.mConsulta.consultar();
        } catch (Exception e) {
            GenericUtils.unlockOrientationChange(this);
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void atualizarConsulta(boolean showMensagemVazio) {
        // A non-null result, even an empty list, only refreshes the list, which then shows zero
        // rows. A null result leaves the list untouched and, when asked, shows the no-records
        // toast.
        if (getResultado() != null) {
            RecyclerView rvRegistros = findViewById(R.id.PedidoConferenciaConsultaView_rvRegistros);
            rvRegistros.getAdapter().notifyDataSetChanged();
        }
        else
        {
            if (showMensagemVazio) {
                Toast.makeText(PedidoConferenciaConsultaView.this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void abrirFiltros() {

        // Menu path: the dialog opens with its animation.
        abrirFiltros(true);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void abrirFiltros(boolean shoAnimation)
    {
        // The dialog gets this activity as listener, the shared query object to fill in, and the
        // menu item's view.
        final PedidoConferenciaFiltrosDialog dialog = new PedidoConferenciaFiltrosDialog(this, this, mControle.mConsulta,
                findViewById(R.id.menu_pedido_conferencia_filtros));

        // Saved fields are applied before getCampos is read, so mFiltroCampos refers to the fields
        // this dialog is actually showing.
        if (mControle.mFiltroCampos != null) {
            dialog.setCampos(mControle.mFiltroCampos);
        }

        mControle.mFiltroCampos = dialog.getCampos();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mControle.mFiltroCampos = null;
            }
        });

        // The animated show is posted to the menu item's view, so it runs on a later pass of the
        // UI message loop rather than inside the current call.
        if (shoAnimation) {
            findViewById(R.id.menu_pedido_conferencia_filtros).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
        else
        {
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_pedido_conferencia, menu);

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the filter item opens the dialog, yet every item is reported as handled.
        if (item.getItemId() == R.id.menu_pedido_conferencia_filtros) {

            abrirFiltros();
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onSetFiltro() {

        // Called by the filter dialog after the user confirms; runs the query with the criteria
        // the dialog wrote into mControle.mConsulta.
        consultar();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    public class PedidoConferenciaAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_venda_item, parent, false);
            return new ViewHolder(cardView);
        }


        public void onBindViewHolder(ViewHolder holder, int position) {

            // Each row is a map from column name to string value, e.g. "ID", "DATA" or "STATUS".
            final HashMap<String, String> registro = getResultado().get(position);

            ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvID)).setText(registro.get("ID"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvCliente)).setText(registro.get("FANTASIA_CADASTRO"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvDtEmissao)).setText(registro.get("DATA"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvNroPedido)).setText(registro.get("NRO_PEDIDO"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvValorTotal)).setText(registro.get("TOTAL_PEDIDO"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvEmpresa)).setText(registro.get("FANTASIA_EMPRESA"));

            // ORIGEM is the ordinal of a TiposPedido.PedidoOrigem constant; a value outside 0 to
            // values().length - 1 leaves the origin text blank instead of indexing out of range.
            int origem = Integer.valueOf(registro.get("ORIGEM")).intValue();

            if (origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length) {

                ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[origem].toString());

            } else {

                ((TextView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvOrigem)).setText("");
            }

            ((ImageView) holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

            // STATUS is the ordinal of a TiposComum.PedidoStatus constant; for example "1" selects
            // the second constant.
            TiposComum.PedidoStatus statusPedido = TiposComum.PedidoStatus.values()[Integer.valueOf(registro.get("STATUS"))];

            atualizarStatusPedido(holder.mCardView, statusPedido);

            // The listener keeps this row's map, so the click opens the record that was bound
            // here, parsing its "ID" to an Integer.
            holder.mCardView.findViewById(R.id.lyPedidoVendaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPedido(Integer.valueOf(registro.get("ID")));
                }
            });

        }

        @Override
        public int getItemCount() {
            // Before any query has returned, the result is null and the list shows no rows.
            if (getResultado() == null) {
                return 0;
            }
            return getResultado().size();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void atualizarStatusPedido(CardView cardView, TiposComum.PedidoStatus statusPedido) {

        // Each listed status paints lyPedidoStatus with its theme color from getIconColor; any
        // other status leaves that background as it was.
        switch (statusPedido) {
            case DIGITACAO:

                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.DIGITACAO));

                break;

            case ABERTO:

                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.ABERTO));

                break;

            case BAIXADO:

                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.BAIXADO));

                break;

            case FATURADO:

                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.FATURADO));

                break;

            case CANCELADO:

                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.CANCELADO));

                break;

            default:

                break;

        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int getIconColor(TiposComum.PedidoStatus statusPedido) {
        // Each status reads its own color attribute into a one-entry TypedArray; getColor(0, 0)
        // takes entry 0 and returns 0 if the attribute has no value.
        TypedArray a;

        switch (statusPedido) {
            case DIGITACAO:

                TypedValue typedValueDig = new TypedValue();
                a = obtainStyledAttributes(typedValueDig.data, new int[]{R.attr.PedidoStatusDigitacaoColor});

                break;

            case ABERTO:

                TypedValue typedValueAbe = new TypedValue();
                a = obtainStyledAttributes(typedValueAbe.data, new int[]{R.attr.PedidoStatusAbertoColor});

                break;

            case BAIXADO:

                TypedValue typedValueBai = new TypedValue();
                a = obtainStyledAttributes(typedValueBai.data, new int[]{R.attr.PedidoStatusBaixadoColor});

                break;

            case FATURADO:

                TypedValue typedValueFat = new TypedValue();
                a = obtainStyledAttributes(typedValueFat.data, new int[]{R.attr.PedidoStatusFaturadoColor});

                break;

            case CANCELADO:

                TypedValue typedValueCan = new TypedValue();
                a = obtainStyledAttributes(typedValueCan.data, new int[]{R.attr.PedidoStatusCanceladoColor});

                break;

            default:

                a = null;

                break;

        }

        int iIcon = a.getColor(0, 0);
        // Returns the TypedArray to the framework once its color has been read.
        a.recycle();

        return iIcon;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void validarPedido(Integer pedidoId) throws Exception {
        // Counts the pedido_item rows whose fk_pedido equals pedidoId. A null count or "0" means
        // the record has no products and raises ExceptionRes.
        String qtProduto = BaseDados.getInstance().getLoockup(String.valueOf(pedidoId), "pedido_item", "fk_pedido", "count(*)", null);

        if (qtProduto == null || Integer.valueOf(qtProduto) == 0) {
            throw new ExceptionRes(R.string.pedido_sem_produto);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void onClickPedido(final Integer pId) {
        try {

            // Asks the controller to receive the record with this ID; the controller is reused
            // across clicks, so its type, ID and callback are set again each time.
            mControleReplicacaoPedido.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
            mControleReplicacaoPedido.setPedidoID(pId);
            mControleReplicacaoPedido.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    try {

                        // After success, a null or 0 ID in the controller means the record could
                        // not be opened. The product check uses the clicked pId, while the new
                        // screen gets the controller's ID in its "id" extra.
                        if (mControleReplicacaoPedido.getPedidoID() == null ||
                                mControleReplicacaoPedido.getPedidoID() == 0)
                            throw new ExceptionRes(R.string.erro_ao_abrir_pedido);

                        validarPedido(pId);

                        Intent intent = new Intent(PedidoConferenciaConsultaView.this, PedidoConferenciaView.class);
                        intent.putExtra("id", mControleReplicacaoPedido.getPedidoID());
                        startActivity(intent);
                    } catch (Exception e) {
                        MensagemView.show(PedidoConferenciaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String error) {
                    MensagemView.show(PedidoConferenciaConsultaView.this, error, MensagemView.MensageTipo.ERRO);
                }
            });

            mControleReplicacaoPedido.execute(this);
        } catch (Exception e) {
            // Catches failures while setting up or starting the replication; failures after it
            // starts arrive through OnErro.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<HashMap<String, String>> getResultado() {
        // Shared by the adapter and atualizarConsulta; null until a query has produced a result.
        return mControle.mConsulta.getResultado();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void setConsultaDefault() {
        try {
            // Default criteria: company and pedido type from Parametros, and a date range from 10
            // days back (getDateRetroativo(10)) to today. The current user's employee is set as
            // vendedor unless the parameter is SEM_CONTROLE.
            mControle.mConsulta.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setTipoPedidoInteger(Parametros.getInstace().getTipoPedidoInteger());
            mControle.mConsulta.setDataIni(FuncoesUteis.getDateRetroativo(10));
            mControle.mConsulta.setDataFim(FuncoesUteis.getCurrentDate());

            if (Parametros.getInstace().getVendedorVisualizaClientes() != ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE) {
                mControle.mConsulta.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            }
        } catch (Exception e) {
            // Any exception is only logged, leaving the defaults set before it in place and the
            // query still usable.
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
}
