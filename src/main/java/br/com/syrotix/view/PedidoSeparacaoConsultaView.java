/*
 * Activity that lists order separations returned by a server query as cards in a RecyclerView, one
 * column on phones and two on tablets. The query object and any open filter fields live in
 * mControle, which is saved with the activity and restored in onCreate, so a recreation reuses the
 * results instead of querying again. onResume runs iniciarConsulta only when mConsultar is set: it
 * is set at creation and before opening PedidoSeparacaoView, and cleared after each resume and
 * after a QR result. Tapping a card opens a submenu; the chosen action asks the server for the
 * separation through PedidoSeparacaoRetornoServidor and, on success, opens PedidoSeparacaoView
 * with the separation id and the action ordinal. A scanned code of 44 characters is first resolved
 * to an order id through an access-key lookup; any other code is used as the order id directly.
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
import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoSeparacaoFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoSeparacaoConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoSeparacaoRetornoServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DBXException;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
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
 * Implements FiltrosDialogListener so the filter dialog can call onSetFiltro, which runs a new
 * query with the values the dialog wrote into the shared query object.
 */
public class PedidoSeparacaoConsultaView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener {
    /**
     * Request code passed to startActivityForResult in abrirCodeReader and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_QR_CODE = 2;
    private static final String OBJECT_CONTROLE = "object_controle";
    /**
     * Carries the query, including its result rows, and the open filter fields across activity
     * recreation under the OBJECT_CONTROLE key.
     */
    private Controle mControle;

    private PedidoSeparacaoSubmenuDialog mSubMenuDialog;

    /**
     * One-shot flag that onResume reads and then clears; when true, the resume runs
     * iniciarConsulta.
     */
    private boolean mConsultar;
    private RecyclerView recyclerView = null;

    private ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro;
    private ControleReplicacaoPedido mControleReplicacaoPedido;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the saved Controle is reused; if nothing was saved or the pop yields
        // null, a fresh query object is built below.
        if (hasSavedInstance()) {
            mControle = (Controle) popObject(OBJECT_CONTROLE);
        }
        if (mControle == null) {
            mControle = new Controle();
            mControle.mConsulta = new PedidoSeparacaoConsultaServidor();
        }

        mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        // These flags are only initial values; onClickPedido sets them again on every card tap
        // from the row's separation id.
        mSubMenuDialog = new PedidoSeparacaoSubmenuDialog();
        mSubMenuDialog.setIniciar(true);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);

        iniciarComponentes();
    }

    /**
     * All three actions make the same server request. The action is told apart only by
     * pClick.ordinal(), sent as "operacao" to PedidoSeparacaoView.
     */
    private PedidoSeparacaoSubmenuDialog.OnPedidoSeparacaoSubMenuClick OnPedidoSeparacaoSubMenuClickPedidoServidor = new PedidoSeparacaoSubmenuDialog.OnPedidoSeparacaoSubMenuClick() {
        @Override
        public void SubMenuClick(final PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo pClick, final int pPedidoSeparacaoID,final int pPedidoID,final int pUsuarioID){
            final PedidoSeparacaoRetornoServidor retornoServidor;
            try {
                switch (pClick) {
                    case INICIAR:
                    case EDITAR:
                    case VISUALIZAR:
                        retornoServidor = new PedidoSeparacaoRetornoServidor();
                        retornoServidor.setpPedidoID(pPedidoID);
                        retornoServidor.setpPedidoSeparacaoID(pPedidoSeparacaoID);
                        retornoServidor.setpUsuarioID(pUsuarioID);
                        retornoServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                            @Override
                            public void OnSucesso() {
                                // The query and its rows are cleared and the adapter notified
                                // before leaving, so the list is empty instead of stale.
                                // mConsultar then makes the next onResume reload it.
                                mControle.mConsulta.setConsultaPedidoSeparacao(null);
                                mControle.mConsulta.getResultado().clear();
                                recyclerView.getAdapter().notifyDataSetChanged();

                                Intent intent = new Intent(PedidoSeparacaoConsultaView.this, PedidoSeparacaoView.class);
                                // The id is read back from retornoServidor after
                                // gerarPedidoSeparacao, so it carries whatever value that call
                                // leaves there rather than the pPedidoSeparacaoID passed in, which
                                // is 0 for an order not yet started.
                                intent.putExtra("id", retornoServidor.getpPedidoSeparacaoID());
                                intent.putExtra("operacao",  pClick.ordinal());

                                mConsultar = true;
                                startActivity(intent);
                            }

                            @Override
                            public void OnErro(String mensagem) {
                                MensagemView.show(PedidoSeparacaoConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
                            }
                        });
                        retornoServidor.gerarPedidoSeparacao(PedidoSeparacaoConsultaView.this);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                // Exceptions from building or starting the request are shown as an error dialog.
                // Server-side failures arrive through OnErro instead.
                MensagemView.show(PedidoSeparacaoConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    };

    /*********************************
     * Ciclo de vida da view
     ********************************/

    private void iniciarConsulta() {
        // A recreated instance only redraws the rows it carried over and does not query. A fresh
        // start resets the filters to their defaults.
        if (hasSavedInstance()) {
            if (mControle.mConsulta.getResultado() != null) {
                atualizarConsulta(false);
            }
        } else {
            setConsultaDefault();
        }
        // The callback is reassigned on every call so that it refers to the current activity
        // instance, which matters after recreation because the query object outlives the old
        // activity.
        mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Orientation is locked in consultar() and unlocked in both outcomes here. On
                // error the list is still refreshed, so it shows whatever rows the query object
                // holds.
                GenericUtils.unlockOrientationChange(PedidoSeparacaoConsultaView.this);
                atualizarConsulta(true);
            }

            @Override
            public void OnErro(String mensagem) {
                GenericUtils.unlockOrientationChange(PedidoSeparacaoConsultaView.this);
                atualizarConsulta(true);
                MensagemView.show(PedidoSeparacaoConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });

        // Only a fresh start queries. It does so straight through mConsulta.consultar rather than
        // consultar(), so orientation is not locked first, and only DBXException is caught.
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
    protected void onSaveObjects() {
        // Stores mControle so onCreate can pop it back after recreation, together with its result
        // rows and any open filter fields.
        putObject(OBJECT_CONTROLE, mControle);
        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mFiltroCampos is non-null only while the filter dialog is showing, because dismissal
        // clears it. A recreation therefore reopens the dialog without animation.
        if (hasSavedInstance()) {
            if (mControle.mFiltroCampos != null) {
                abrirFiltros(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_separacao_consulta_view;
    }

    /**
     * May return null before any query has finished. getItemCount and atualizarConsulta check for
     * this.
     */
    public ArrayList<HashMap<String, String>> getResultado() {
        return mControle.mConsulta.getResultado();
    }

    private void iniciarComponentes() {
        // Ensures the first onResume after creation runs iniciarConsulta.
        mConsultar = true;

        recyclerView = findViewById(R.id.PedidoSeparacaoConsultaView_rvRegistros);

        // Tablets get a two-column grid; phones get a single vertical list.
        if (!FuncoesUteis.isDispositivoTablet(this))
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.setAdapter(new PedidoSeparacaoAdapter());
    }

    /**
     * Holds only the inflated card. Each field view is looked up again with findViewById on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ViewHolder(CardView cardView) {
            super(cardView);
            mCardView = cardView;
        }
    }

    /**
     * Each row is a HashMap of column name to text. Numeric columns are parsed here, so a missing
     * or non-numeric "origem" or "lkp_sep_status" throws while binding; an empty priority does not.
     */
    public class PedidoSeparacaoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_separacao_item, parent, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position indexes the query's live result list, so any change to that list must be
            // followed by notifyDataSetChanged, as OnSucesso does after clearing it.
            final HashMap<String, String> registro = getResultado().get(position);

            TextView tvId = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvID);
            tvId.setText(registro.get("id"));

            TextView tvCliente = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvCliente);
            tvCliente.setText(registro.get("lkp_cadastro_fantasia"));

            TextView tvNroPedido = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvNroPedido);
            tvNroPedido.setText(registro.get("nro_pedido"));

            TextView tvdtEmissao = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvDtEmissao);
            tvdtEmissao.setText(registro.get("data_emissao"));

            TextView tvEmpresa = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvEmpresa);
            tvEmpresa.setText(registro.get("lkp_empresa"));

            TextView tvValorTotal = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvValorTotal);
            tvValorTotal.setText(registro.get("total_pedido"));

            TextView tvTipoEntrega = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvTipoEntrega);
            tvTipoEntrega.setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // origem is an index into PedidoOrigem.values(). An index outside 0..length-1 shows an
            // empty label, for example "-1" or any value equal to the enum's size.
            int origem = Integer.valueOf(registro.get("origem"));
            if (origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length) {
                TextView tvOrigem = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvOrigem);
                tvOrigem.setText(TiposPedido.PedidoOrigem.values()[origem].toString());
            } else {
                TextView tvOrigem = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvOrigem);
                tvOrigem.setText("");
            }

            ImageView ivStatusOnline = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_ReplicacaoEnvio);
            // Every row gets the same cloud icon, whatever the row's data.
            ivStatusOnline.setImageResource(R.drawable.ic_cloud_queue);

            // The priority text is mapped to an enum by deTexto. atualizarPrioridadePedido sets an
            // icon only for its four named cases and leaves the image as it was for any other
            // value.
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.deTexto(registro.get("prioridade_entrega")));


            // An empty status, or one outside SeparacaoStatusTipo's range, shows "Não Iniciado" on
            // a white band. For an in-range value such as "1", the label comes from
            // SeparacaoStatusTipo.values()[1] and the band colour from
            // ConferenciaStatusTipo.values()[1].
            if(!"".equals(registro.get("lkp_sep_status"))){
                int status = Integer.valueOf(registro.get("lkp_sep_status"));
                if(status >= 0 && status < TiposPedido.SeparacaoStatusTipo.values().length) {
                    TextView tvStatus = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvStatus);
                    tvStatus.setText(TiposPedido.SeparacaoStatusTipo.values()[status].toString());

                    atualizarStatusPedido(holder.mCardView, TiposPedido.ConferenciaStatusTipo.values()[status]);
                }else {
                    TextView tvStatus = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvStatus);
                    tvStatus.setText("N\u00e3o Iniciado");

                    View layout = holder.mCardView.findViewById(R.id.lyPedidoStatus);
                    layout.setBackgroundColor(Color.WHITE);
                }
            }else {
                TextView tvStatus = holder.mCardView.findViewById(R.id.PedidoSeparacao_Pedido_tvStatus);
                tvStatus.setText("N\u00e3o Iniciado");

                View layout = holder.mCardView.findViewById(R.id.lyPedidoStatus);
                layout.setBackgroundColor(Color.WHITE);
            }

            holder.mCardView.findViewById(R.id.lyPedidoSeparacaoItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty separacao_id becomes 0, which onClickPedido reads as a separation
                    // not yet started and so offers only INICIAR. The current user's id is sent
                    // along.
                    int pSeparacaoID = !"".equals(registro.get("separacao_id")) ? Integer.valueOf(registro.get("separacao_id")) : 0;
                    int pPedidoID = !"".equals(registro.get("id")) ? Integer.valueOf(registro.get("id")) : 0;
                    onClickPedido(pSeparacaoID, pPedidoID, ControleAcesso.getInstance().getUser_current().getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null result means no query has finished yet, so the list shows no rows.
            if (getResultado() == null)
                return 0;
            return getResultado().size();
        }
    }

    /**
     * Locks orientation while the server query runs; the callback set in iniciarConsulta unlocks
     * it when the query ends. It is unlocked here as well when consultar throws.
     */
    private void consultar() {
        try {
            GenericUtils.lockOrientationChange(this);
            mControle.mConsulta.consultar(this);
        } catch (Exception e) {
            GenericUtils.unlockOrientationChange(this);
            MensagemView.show(PedidoSeparacaoConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * The toast appears only when the result is null and pToastSeVazio is true; an empty but
     * non-null list just redraws with no rows. Callbacks pass true, and a restore passes false, so
     * a rotation does not toast.
     */
    private void atualizarConsulta(boolean pToastSeVazio) {
        if (getResultado() != null)
            ((RecyclerView) findViewById(R.id.PedidoSeparacaoConsultaView_rvRegistros)).getAdapter().notifyDataSetChanged();
        else if (pToastSeVazio) {
            Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Defaults for example: current company, emission dates from 30 days back through today, no
     * separation or order number, ordered by emission date, priority -1. An exception only logs,
     * keeping the fields set before it.
     */
    private void setConsultaDefault() {
        try {
            mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
            mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
            mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
            mControle.mConsulta.setpNroSeparacao(null);
            mControle.mConsulta.setpNroPedido(null);
            mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
            mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
            mControle.mConsulta.setpPrioridade(-1);
        } catch (Exception e) {
            Log.d(this.getClass().getSimpleName(), "setConsultaDefault");
        }
    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }

    /**
     * The dialog is seeded with any saved fields, then mFiltroCampos is pointed at the dialog's
     * own fields so they are saved with the activity while it is open. The dismiss listener clears
     * them.
     */
    private void abrirFiltros(boolean animar) {
        final PedidoSeparacaoFiltrosDialog dialog = new PedidoSeparacaoFiltrosDialog(this, this, mControle.mConsulta, findViewById(R.id.menu_pedido_minha_separacao_filtros));
        if (mControle.mFiltroCampos != null)
            dialog.setCampos(mControle.mFiltroCampos);
        mControle.mFiltroCampos = dialog.getCampos();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mControle.mFiltroCampos = null;
            }
        });
        if (animar) {
            // The animated show is posted through the filter menu item's view, so it runs on a
            // later pass of the UI message queue rather than inside the menu click.
            findViewById(R.id.menu_pedido_minha_separacao_filtros).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } else {
            // Used when reopening after recreation from onStart, where the dialog must appear at
            // once without its entry animation.
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_minha_separacao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_pedido_minha_separacao_barcode:
                abrirCodeReader();
                break;
            case R.id.menu_pedido_minha_separacao_filtros:
                abrirFiltros();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * The scanned code comes back in onActivityResult under REQUEST_QR_CODE, in the
     * "qr_code_codigo" extra.
     */
    private void abrirCodeReader() {
        Intent intent = new Intent(this, QrCodePedidoActivity.class);
        intent.setFlags(0);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }

    /**
     * Resolves a 44-character access key to an order id on the server, then passes that id as text
     * to getEditarSeparacaoDireto. Errors reported by the lookup are shown with the server's
     * message.
     */
    private void consultaPedidoChaveAcesso(final String chaveAcesso) {
        try {
            final ControleReplicacaoCnsPedidoChaveAcesso controle = new ControleReplicacaoCnsPedidoChaveAcesso();
            controle.setChaveAcesso(chaveAcesso);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    getEditarSeparacaoDireto(Integer.toString(controle.getPedidoID()));
                }

                @Override
                public void OnErro(String mensagem) {
                    MensagemView.show(PedidoSeparacaoConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
                }
            });
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(PedidoSeparacaoConsultaView.this, "Pedido n\u00e3o localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_QR_CODE) {
                // Cleared whenever an OK scan result arrives, even one without data, so the
                // onResume that follows does not reload the list.
                mConsultar = false;
                if (data != null) {
                    String strCodigo = data.getStringExtra("qr_code_codigo");
                    try {
                        // Any other code is taken as a pedido id. An empty code is skipped; a
                        // null or other non-numeric value throws and ends in "Pedido não localizado!".
                        if (strCodigo.length() == 44) //CHAVE ACESSO DA NOTA !
                            consultaPedidoChaveAcesso(strCodigo);
                        else
                            getEditarSeparacaoDireto(strCodigo);
                    } catch (Exception e) {
                        MensagemView.show(PedidoSeparacaoConsultaView.this, "Pedido n\u00e3o localizado!", MensagemView.MensageTipo.ERRO);
                    }
                }
            }
        }
    }

    /**
     * Opens the order's separation directly in EDITAR mode, with separation id 0 and the current
     * user. Any failure shows "Pedido não localizado!" in place of the server's message, and an
     * empty id does nothing.
     */
    private void getEditarSeparacaoDireto(String pPedidoID){
        try {
            if(!"".equals(pPedidoID)) {
                final PedidoSeparacaoRetornoServidor retornoServidor = new PedidoSeparacaoRetornoServidor();
                retornoServidor.setpPedidoID(Integer.valueOf(pPedidoID));
                retornoServidor.setpPedidoSeparacaoID(0);
                retornoServidor.setpUsuarioID(ControleAcesso.getInstance().getUser_current().getId());
                retornoServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        Intent intent = new Intent(PedidoSeparacaoConsultaView.this, PedidoSeparacaoView.class);
                        intent.putExtra("id", retornoServidor.getpPedidoSeparacaoID());
                        intent.putExtra("operacao", PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.EDITAR.ordinal());
                        // Set so that returning from PedidoSeparacaoView reloads the list. Unlike
                        // the submenu path, the current rows are not cleared first.
                        mConsultar = true;
                        startActivity(intent);
                    }

                    @Override
                    public void OnErro(String mensagem) {
                        MensagemView.show(PedidoSeparacaoConsultaView.this, "Pedido n\u00e3o localizado!", MensagemView.MensageTipo.ERRO);
                    }
                });
                retornoServidor.gerarPedidoSeparacao(this);
            }
        } catch (Exception e) {
            MensagemView.show(PedidoSeparacaoConsultaView.this, "Pedido n\u00e3o localizado!", MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onSetFiltro() {
        consultar();
    }

    /**
     * Maps each of the four priority values to its icon in the row's priority image.
     */
    private void atualizarPrioridadePedido(CardView cardView, TiposPedido.PrioridadeEntregaTipo pPrioridadeEntregaTipo){
        switch (pPrioridadeEntregaTipo){
            case BAIXA :
                ImageView imgBaixa = cardView.findViewById(R.id.PedidoConferencia_Pedido_prioridade);
                imgBaixa.setImageResource(R.drawable.ic_baixa);
                break;

            case ALTA :
                ImageView imgAlta = cardView.findViewById(R.id.PedidoConferencia_Pedido_prioridade);
                imgAlta.setImageResource(R.drawable.ic_alta);
                break;

            case MEDIA :
                ImageView imgMedia = cardView.findViewById(R.id.PedidoConferencia_Pedido_prioridade);
                imgMedia.setImageResource(R.drawable.ic_media);
                break;

            case URGENTE :
                ImageView imgUrgente = cardView.findViewById(R.id.PedidoConferencia_Pedido_prioridade);
                imgUrgente.setImageResource(R.drawable.ic_urgente);
                break;
        }
    }

    /**
     * Only INICIADO and FINALIZADO take a theme colour; any other status paints the band white.
     */
    private void atualizarStatusPedido(CardView cardView,  TiposPedido.ConferenciaStatusTipo pConferenciaStatusTipo){
        switch (pConferenciaStatusTipo){
            case INICIADO:
                View layout = cardView.findViewById(R.id.lyPedidoStatus);
                layout.setBackgroundColor(getIconColor(TiposPedido.ConferenciaStatusTipo.INICIADO));
                break;

            case FINALIZADO:
                View layout_finalizado = cardView.findViewById(R.id.lyPedidoStatus);
                layout_finalizado.setBackgroundColor(getIconColor(TiposPedido.ConferenciaStatusTipo.FINALIZADO));
                break;

            default:
                View layout_branco = cardView.findViewById(R.id.lyPedidoStatus);
                layout_branco.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Reads the colour from the theme attribute for the given status. getColor falls back to 0,
     * which is transparent, when the attribute does not resolve, and the TypedArray is recycled
     * after the read.
     */
    private int getIconColor(TiposPedido.ConferenciaStatusTipo pConferenciaStatusTipo) {
        int color;
        TypedArray arr = null;

        switch (pConferenciaStatusTipo) {
            case INICIADO:
                arr =
                        obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.status_iniciado});
                break;

            case FINALIZADO:
                arr =
                        obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.status_finalizado});
                break;
        }

        color = arr.getColor(0, 0);
        arr.recycle();
        return color;
    }

    /**
     * Counts the pedido_item rows whose fk_pedido equals pedidoId through a lookup. A null count
     * or 0 throws ExceptionRes with the pedido_sem_produto message.
     */
    private void validarPedido(Integer pedidoId) throws Exception{
        String itemCount = BaseDados.getInstance().getLoockup(String.valueOf(pedidoId), "pedido_item","fk_pedido","count(*)", null);

        if (itemCount == null || Integer.valueOf(itemCount) == 0){
            throw new ExceptionRes(R.string.pedido_sem_produto);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is consumed once per resume, so later resumes show the same rows until an
        // action sets it again.
        if (mConsultar)
            iniciarConsulta();
        mConsultar = false;
    }

    /**
     * Static nested class, so it holds no reference to the activity and can be carried over to the
     * next instance.
     */
    private static class Controle {
        public PedidoSeparacaoConsultaServidor mConsulta;
        public FiltrosDialog.Campos mFiltroCampos;
    }

    /**
     * The listener is attached again on every tap. A separationId of 0 allows only starting; any
     * other id allows only viewing and editing.
     */
    private void onClickPedido(Integer separacaoId, Integer pedidoId, Integer userId) {
        mSubMenuDialog.setOnPedidoSeparacaoSubMenuClick(OnPedidoSeparacaoSubMenuClickPedidoServidor);

        if (separacaoId == 0) {
            mSubMenuDialog.setIniciar(true);
            mSubMenuDialog.setVisualizar(false);
            mSubMenuDialog.setEditar(false);
        } else {
            mSubMenuDialog.setIniciar(false);
            mSubMenuDialog.setVisualizar(true);
            mSubMenuDialog.setEditar(true);
        }

        mSubMenuDialog.show(PedidoSeparacaoConsultaView.this, separacaoId, pedidoId, userId, PedidoSeparacaoSubmenuDialog.DialogSeparacaoDescricaoView.SEPARACAO);
    }
}
