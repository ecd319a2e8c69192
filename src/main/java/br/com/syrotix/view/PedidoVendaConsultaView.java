/*
 * Lists pedidos either from the device database (a Cursor from PedidoVendaConsultaDB) or from the
 * server (a list of string maps from PedidoVendaConsultaServidor), depending on the origin held in
 * mVendaConsulta. consultar() picks the source. setConsulta() installs the matching RecyclerView
 * adapter and keeps at most one of mCursor and mConsultaServidorResult non-null. Tapping a card
 * opens a shared SubMenuDialog whose options depend on the pedido status and replication state.
 * The chosen option goes through one of two click listeners to printing (Bluetooth or through the
 * replicator), nota fiscal generation, baixa, cancellation, email sharing or opening
 * PedidoVendaView. Intent extras received on creation or through onNewIntent start follow-up
 * actions, and the query objects are stashed with putObject/popObject so they survive activity
 * recreation.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.controle.ControlePedidoVendaFechado;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.dialog.NroFichaDialog;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoVendaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoVendaConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoFicha;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoDocAuxiliar;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoTexto;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.dialog.EnumSelectorDialog;
import futura.android.dialog.SubMenuDialog;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.InfoUtility;
import futura.android.util.br.customizacoes.ScrollAwareFABBehavior;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.bluetooth.BluetoothPrinterLayoutNFCe;
import genericFutura.bluetooth.BluetoothPrinterLayoutNFCeEstreito;
import genericFutura.bluetooth.BluetoothPrinterLayoutSAT;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamento;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamentoEstreito;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATEstreito;
import genericFutura.bluetooth.BluetoothPrinterLayoutVenda;
import genericFutura.bluetooth.CustomAsyncTask;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.dialog.DocAuxiliarImpressaoDialog;
import genericFutura.dialog.FilaDocFiscalConfigDialog;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.dialog.JustificativaCancelamentoDialog;
import genericFutura.dialog.PedidoImpressaoTipoDialog;
import genericFutura.geral.GerarNotaFiscal;
import genericFutura.geral.GerarNotaFiscalXML;
import genericFutura.geral.PedidoBaixa;
import genericFutura.geral.PedidoCancelamento;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.replicador.controle.ControleReplicacaoGerarNota;
import genericFutura.replicador.controle.ControleReplicacaoGerarNotaXML;
import genericFutura.replicador.controle.ControleReplicacaoGetImpressoras;
import genericFutura.replicador.controle.ControleReplicacaoGetNfeXml;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PedidoVendaConsultaView extends NavigationDrawerView implements MenuItemCompat.OnActionExpandListener, View.OnClickListener , FiltrosDialog.FiltrosDialogListener

{
    /**
     * Public intent extra keys. verificaParametrosInicializacao reacts to the presence of each of
     * these in an incoming intent, and this activity also writes MANUTENCAO_VENDA, NRO_FICHA and
     * ABRIR_PEDIDO_SERVIDOR onto the intents it sends to PedidoVendaView.
     */
    public static final String MANUTENCAO_VENDA = "manutencao_venda";
    /**
     * Besides starting a cancellation on arrival, this extra also makes onGetConfirmacao skip the
     * confirmation dialog for as long as it stays on the activity's intent.
     */
    public static final String CANCELAR_FROM_CATALOGO = "cancelar_from_catalogo";
    public static final String NRO_FICHA = "nro_ficha";
    public static final String ABRIR_PEDIDO_SERVIDOR = "abrir_pedido_servidor";
    public static final String FROM_CATALOGO = "from_catalogo";

    /**
     * Keys under which onSaveObjects stores the query state and onCreate pops it back; the stored
     * cursor and list let a recreated activity show the same rows without querying again.
     */
    private final static String OBJECT_CONSULTA_VENDA = "object_consulta_venda";
    private final static String OBJECT_CONSULTA_VENDA_SERVIDOR = "object_consulta_venda_servidor";
    private final static String OBJECT_CONSULTA_CURSOR = "object_consulta_cursor";
    private final static String OBJECT_CONSULTA_LISTA = "object_consulta_lista";

    /**
     * Captured in onCreateOptionsMenu and used by the search expand and collapse callbacks to
     * toggle item visibility; it stays null until the options menu has been created.
     */
    private Menu mMenu;

    /**
     * A single Snackbar created in onCreate, before any query runs. showSnackbar changes its text
     * to match the query origin, and the FAB scroll behavior hides it or shows it again.
     */
    private Snackbar mSnackBar;

    /**
     * Holds the filters and the origin (device or server) of the list. The same instance is handed
     * to the server query and to the filter dialog, so changes made there are seen by consultar().
     */
    private PedidoVendaConsultaDB mVendaConsulta;
    private PedidoVendaConsultaServidor mVendaConsultaServidor;
    /**
     * Device result, read directly by PedidoVendaCursorAdapter. setConsulta nulls it whenever a
     * server list is installed, and consultar nulls it before a server query.
     */
    private Cursor mCursor;
    /**
     * Server result, read directly by PedidoVendaArrayListAdapter; setConsulta keeps it null while
     * a cursor is shown.
     */
    private ArrayList<HashMap<String,String>> mConsultaServidorResult;
    private RecyclerView.Adapter mPedidoAdapter;
    /**
     * One dialog instance reused for every card. Each click resets most of its flags, but the ones
     * set only in onCreate, such as setCancelar, carry over from earlier clicks.
     */
    private SubMenuDialog mSubMenuDialog;
    /**
     * Shared by atualizarPedido, sendAll and enviarPedido. Each of them clears the registro lists,
     * loads its own records and installs its own completion callback before calling execute.
     */
    private ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro;

    /**
     * Replicator controllers created once in onCreate and reused; every caller sets its parameters
     * and completion callback just before execute, so the values from the last call are the ones
     * that run.
     */
    private ControleReplicacaoImpressao mControleReplicacaoImpressao;
    private ControleReplicacaoImpressaoTexto mControleReplicacaoImpressaoText;
    private ControleReplicacaoImpressaoDocAuxiliar mControleReplicacaoImpressaoDocAuxiliar;
    private ControleReplicacaoGetImpressoras mControleReplicacaoGetImpressoras;
    private ControleReplicacaoFicha mControleReplicacaoFicha;
    private ControleReplicacaoPedido mControleReplicacaoPedido;


    /**
     * Timestamp, in elapsed-realtime milliseconds, of the last accepted card tap. Both adapters
     * share it, so a tap on any card blocks taps on every card for 1500 ms.
     */
    private long lastClickTime = 0;

    /**
     * Stores the query objects and current results before the base class saves state; onCreate
     * pops them with the same keys when hasSavedInstance() is true.
     */
    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONSULTA_VENDA, mVendaConsulta);
        putObject(OBJECT_CONSULTA_VENDA_SERVIDOR, mVendaConsultaServidor);
        putObject(OBJECT_CONSULTA_CURSOR, mCursor);
        putObject(OBJECT_CONSULTA_LISTA, mConsultaServidorResult);
        super.onSaveObjects();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_venda_consulta_view;
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The Snackbar has to exist before the first consultar() below, because a device query
        // ends by calling showSnackbar.
        mSnackBar = Snackbar.make(findViewById(R.id.lyCoordinatorLayoutSnackBar),"", Snackbar.LENGTH_LONG);

        // On recreation the saved query, server query object and whichever result existed are
        // taken back instead of being rebuilt.
        if (hasSavedInstance()) {
            mVendaConsulta = (PedidoVendaConsultaDB)popObject(OBJECT_CONSULTA_VENDA);
            mVendaConsultaServidor = (PedidoVendaConsultaServidor)popObject(OBJECT_CONSULTA_VENDA_SERVIDOR);
            mCursor = (Cursor)popObject(OBJECT_CONSULTA_CURSOR);
            mConsultaServidorResult = (ArrayList<HashMap<String,String>>)popObject(OBJECT_CONSULTA_LISTA);
        }

        // A fresh query (no saved instance, or nothing was stored) gets the default company, date
        // range and vendedor filter, and then runs at once so the list is filled on first open.
        if (mVendaConsulta == null) {
            mVendaConsulta = new PedidoVendaConsultaDB();
            setConsultaDefault();
            consultar();
        }

        if (mVendaConsultaServidor == null) {
            mVendaConsultaServidor = new PedidoVendaConsultaServidor();
        }

        // Reattaches the restored result with pMostrarAviso false, so a restored empty result
        // shows no "no records" toast.
        if (hasSavedInstance()) {

            if ( mCursor != null) {
                setConsulta(mCursor,false);
            }

            if ( mConsultaServidorResult != null) {
                setConsulta(mConsultaServidorResult,false);
            }
        }

        // Done on every creation, including after a restore, so that the server query reports to
        // this instance's callback and reads the current mVendaConsulta.
        mVendaConsultaServidor.setActivity(this);
        mVendaConsultaServidor.setOnFinalizada(mOnConsultaServidorFinalizada);
        mVendaConsultaServidor.setPedidoConsultaDB(mVendaConsulta);

        // Base submenu flags; onClickPedidoLocal and onClickPedidoServidor adjust the rest for
        // each tap.
        mSubMenuDialog = new SubMenuDialog();
        mSubMenuDialog.setCancelar(true);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);
        mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        mControleReplicacaoImpressao = new ControleReplicacaoImpressao();
        mControleReplicacaoImpressaoText = new ControleReplicacaoImpressaoTexto();
        mControleReplicacaoImpressaoDocAuxiliar = new ControleReplicacaoImpressaoDocAuxiliar();
        mControleReplicacaoGetImpressoras = new ControleReplicacaoGetImpressoras();
        mControleReplicacaoFicha = new ControleReplicacaoFicha();
        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        // Sets the list layout manager and the FAB behavior; it runs after the first query, which
        // only swaps adapters.
        iniciaComponentes();
        showSnackbar();

        // Intent extras are handled last, after every replicator controller exists, because
        // handlers such as enviarPedido and cancelarPedido use those controllers.
        verificaParametrosInicializacao( getIntent());
    }

    /**
     * Prints the pedido on the configured Bluetooth printer with BluetoothPrinterLayoutVenda. A
     * layout value of 0 means none is configured, so only a warning is shown. The printer is built
     * and the layout printed inside CustomAsyncTask's doInBackground, and connection or print
     * failures are reported through showError.
     */
    private void imprimirPedidoBluetooth(Integer pID) throws Exception {
        // One-element array so the anonymous listener can assign the printer that is built in the
        // background.
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];

        if ( Parametros.getInstace().getLayoutFuturaMobileInteger() == 0) {
            MensagemView.show(this, R.string.layout_lista_escolar_nao_informado, MensagemView.MensageTipo.AVISO);
            return;
        }

        CustomAsyncTask.execute(
                this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void doInBackground() throws Exception {
                        printer[0] = BluetoothPrinterBuilder
                                .getInstance()
                                .setActivity(PedidoVendaConsultaView.this)
                                .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                                .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                                .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                                     @Override
                                     public void onSucesso() {

                                     }

                                     @Override
                                     public void onBluetoothFail(String pMensagem) {
                                         showError(getString(R.string.erro_conectar_impressora_bluetooth));
                                     }
                                 }
                                )
                                .build();

                            // The layout number from the parameters and the pedido ID choose what
                            // is printed; print() runs on the background thread of the async task.
                            BluetoothPrinterLayoutVenda layoutVelzap = new BluetoothPrinterLayoutVenda(printer[0],Parametros.getInstace().getLayoutFuturaMobileInteger(), pID);
                        layoutVelzap.print();

                    }

                    @Override
                    public void onPostExecute() throws Exception {

                    }

                    @Override
                    public void onErro(Exception pException) {
                        showError(getString(R.string.erro_conectar_impressora_bluetooth));
                    }

                    @Override
                    public void onSucesso() {

                    }
                }
        );
    }

    /**
     * Shows an error dialog from any thread by posting to the UI thread; the Bluetooth callbacks
     * and onErro handlers that call it may run off the main thread.
     */
    private void showError( final String pError)
    {
        PedidoVendaConsultaView.this.runOnUiThread(new Runnable() {
            public void run()
            {
                MensagemView.show(PedidoVendaConsultaView.this, pError, MensagemView.MensageTipo.ERRO);
            }
        });

    }

    /**
     * Runs the baixa workflow of PedidoBaixa for one pedido, passing the module constant used for
     * the permission check. On success the list is refreshed and the print-type dialog opens for
     * the same pedido. On error the message is shown and the list is refreshed anyway, so a partly
     * updated pedido is displayed with its current state.
     */
    private void baixarPedido(final int pPedidoID) throws Exception {
        PedidoBaixa.execute(
                this,
                pPedidoID,
                FuturaMobileModulo.SysModulo_BaixaPedido,
                new PedidoBaixa.Listener() {
                    @Override
                    public void onSucesso(int pPedidoID) {
                        consultar();
                        imprimir(pPedidoID);
                    }

                    @Override
                    public void onErro( Exception pErro) {
                        MensagemView.show(PedidoVendaConsultaView.this,FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                        consultar();
                    }

                    @Override
                    public void afterAtualizarPedido() {
                        limparResultado(false);
                    }

                    @Override
                    public void afterValidarPedido() {

                    }

                    // Returns a new list of seven TipoPgto values (the TEF variants, both PIX
                    // types and CREDITOENCOMENDA) that this screen reports to PedidoBaixa as not
                    // supported.
                    @Override
                    public ArrayList<TiposComum.TipoPgto> onGetTiposPagamentoNaoSuportados() {
                        return new ArrayList<>(
                                Arrays.asList(
                                    TiposComum.TipoPgto.TEF,
                                    TiposComum.TipoPgto.TEF_CARTEIRA_DIGITAL,
                                    TiposComum.TipoPgto.TEF_DEBITO,
                                    TiposComum.TipoPgto.TEF_CREDITO,
                                    TiposComum.TipoPgto.PIX,
                                    TiposComum.TipoPgto.PIXESTATICO,
                                    TiposComum.TipoPgto.CREDITOENCOMENDA
                                )
                         );
                    }
                }
        );
    }



    /**
     * Runs a PedidoCancelamento, either of the pedido or of its baixa depending on operacao, with
     * a separate module constant for each cancellation case. The builder gets a listener that
     * supplies every interactive input the cancellation asks for: confirmation, justification,
     * printer type, paper type and fiscal config id. Success and failure both re-query before the
     * user sees the outcome.
     */
    private void cancelarPedido(final int pId, PedidoCancelamento.Operacao operacao){
        new PedidoCancelamento.Builder()
                .setActivity(this)
                .setPedidoId(pId)
                .setOperacao(operacao)
                .setModuloCancelarVendaConcluida(FuturaMobileModulo.SysModulo_CancelarVendaConcluida)
                .setModuloCancelarVendaAndamento(FuturaMobileModulo.SysModulo_CancelarVendaAndamento)
                .setModuloCancelarBaixa(FuturaMobileModulo.SysModulo_CancelarBaixa)
                .setModuloCancelarNotaFiscal(FuturaMobileModulo.SysModulo_CancelarNotaFiscal)
                .setListener(new PedidoCancelamento.Listener() {
                                 @Override
                                 public void onSucesso(String pMensagem) {
                                     consultar();
                                     // An empty detail message gives a short toast. Otherwise a
                                     // warning dialog is built as success text, a blank line, then
                                     // "Detalhes: msg"; for a message of X it reads success, then
                                     // "Detalhes: X" below it.
                                     if (TextUtils.isEmpty(pMensagem)){
                                         Toast.makeText(PedidoVendaConsultaView.this, R.string.cancelamento_efetuado_sucesso, Toast.LENGTH_SHORT).show();
                                     } else {
                                         String msg = String.format("%s\n\n%s: %s",
                                                 getString(R.string.cancelamento_efetuado_sucesso),
                                                 getString(R.string.Detalhes),
                                                 pMensagem
                                         );

                                         MensagemView.show(PedidoVendaConsultaView.this, msg, MensagemView.MensageTipo.AVISO);
                                     }
                                 }

                                 @Override
                                 public void onErro(Exception pErro) {
                                     consultar();
                                     MensagemView.show(PedidoVendaConsultaView.this, pErro.getMessage(), MensagemView.MensageTipo.ERRO);
                                 }

                                 @Override
                                 public void onGetConfirmacao(String pConfirmacao, final PedidoCancelamento.DecisionHandler pDecisionHandler) {
                                     // The current activity intent is checked, not a copy, so the
                                     // confirmation is skipped only while CANCELAR_FROM_CATALOGO
                                     // is still present on it.
                                     Intent intent = getIntent();
                                     if (intent.hasExtra(CANCELAR_FROM_CATALOGO)){
                                         pDecisionHandler.allow();
                                     } else {
                                         FuncoesUteis.Confirmacao(
                                                 R.string.confirmacao,
                                                 pConfirmacao,
                                                 PedidoVendaConsultaView.this,
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         pDecisionHandler.allow();
                                                     }
                                                 },
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         pDecisionHandler.deny();
                                                     }
                                                 }
                                         );
                                     }
                                 }

                                 @Override
                                 public void onGetJustificativa(final PedidoCancelamento.JustificativaListener pListener) {
                                     // Cancelling the justification dialog does nothing, so
                                     // pListener is never called and the cancellation gets no
                                     // justification from this path.
                                     JustificativaCancelamentoDialog.show(PedidoVendaConsultaView.this, new JustificativaCancelamentoDialog.Listener() {
                                         @Override
                                         public void onGetJustificativa(String justificativa) {
                                             pListener.onSetJustificativa(justificativa);
                                         }

                                         @Override
                                         public void onCancel() {
                                         }
                                     });
                                 }

                                 @Override
                                 public void onGetTipoImpressora(final PedidoCancelamento.TipoImpressoraListener pListener) {
                                     // Single-choice selector over every TipoImpressora value.
                                     // setOpcional(false) requires a choice, and cancelling simply
                                     // leaves pListener uncalled.
                                     final EnumSelectorDialog<PedidoCancelamento.TipoImpressora> enumSelectorDialog = new EnumSelectorDialog<>(
                                             PedidoVendaConsultaView.this, getString(R.string.tipo_de_impressora), null, PedidoCancelamento.TipoImpressora.class
                                     );
                                     enumSelectorDialog.setOpcional(false);

                                     enumSelectorDialog.openSingleChoiceSelection(null, new EnumSelectorDialog.OnSingleChoiceSelectionListener() {
                                         @Override
                                         public void onItemSelected(Enum pEnum) {
                                             pListener.onSetTipoImpressora((PedidoCancelamento.TipoImpressora)pEnum);
                                         }

                                         @Override
                                         public void onCancel() {
                                         }
                                     });
                                 }

                                 @Override
                                 public void onGetTipoPapel(final PedidoCancelamento.TipoPapelListener pListener) {
                                     final EnumSelectorDialog<ReplicadorConfig.ReplicadorTipoPapel> enumSelectorDialog = new EnumSelectorDialog<>(
                                             PedidoVendaConsultaView.this,
                                             getString(R.string.tipo_de_papel),
                                             null,
                                             ReplicadorConfig.ReplicadorTipoPapel.class
                                     );
                                     enumSelectorDialog.setOpcional(false);

                                     enumSelectorDialog.openSingleChoiceSelection(null, new EnumSelectorDialog.OnSingleChoiceSelectionListener() {
                                         @Override
                                         public void onItemSelected(Enum pEnum) {
                                             pListener.onSetTipoPapel((ReplicadorConfig.ReplicadorTipoPapel) pEnum);
                                         }

                                         @Override
                                         public void onCancel() {
                                         }
                                     });
                                 }

                                 @Override
                                 public void onGetConfigId(final PedidoCancelamento.ConfigListener pListener) {
                                     // Both the dialog's own onErro and an exception thrown while
                                     // opening it end in the same error dialog; in either case
                                     // pListener gets no config id.
                                     try {
                                         FilaDocFiscalConfigDialog.show(PedidoVendaConsultaView.this, pId, new FilaDocFiscalConfigDialog.Listener() {
                                             @Override
                                             public void onGetConfig(int pConfigId) {
                                                 pListener.onSetConfigId(pConfigId);
                                             }

                                             @Override
                                             public void onErro(Exception pException) {
                                                 MensagemView.show(PedidoVendaConsultaView.this, pException.getMessage(), MensagemView.MensageTipo.ERRO);
                                             }
                                         });
                                     } catch (Exception e) {
                                         MensagemView.show(PedidoVendaConsultaView.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                                     }
                                 }
                             }
                ).create()
                .execute();
    }

    /**
     * Asks the replicator to generate the nota fiscal of the given model (setSomenteGerar(false)
     * and the reprint flag are passed through) and show the result. A null or blank message from
     * the server gives a long toast; any other message is appended under the success text in a
     * warning dialog. afterAtualizarPedido refreshes the list.
     */
    private void gerarNotaFiscal(final int pPedidoID, final TiposComum.NotaFiscalModelo modelo, boolean pReimprimir) throws Exception {
        final ControleReplicacaoGerarNota gerarNota = new ControleReplicacaoGerarNota();
        gerarNota.setPedidoID(pPedidoID);
        gerarNota.setModelo(modelo);
        gerarNota.setSomenteGerar(false);
        gerarNota.setReimprimir(pReimprimir);

        GerarNotaFiscal.execute(this, gerarNota, null, new GerarNotaFiscal.Listener() {
            @Override
            public void onSucesso(int pPedidoID, String pMensagem) {
                if (pMensagem == null || pMensagem.trim().equals("")) {
                    Toast.makeText(PedidoVendaConsultaView.this, R.string.nota_fiscal_gerada_sucesso, Toast.LENGTH_LONG).show();
                } else {
                    MensagemView.show(
                        PedidoVendaConsultaView.this,
                        getString(R.string.nota_fiscal_gerada_sucesso) + "\n\n" + pMensagem,
                        MensagemView.MensageTipo.AVISO
                    );
                }
            }
            @Override
            public void onErro(Exception pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void afterAtualizarPedido() {
                consultar();
            }
        });
    }

    /**
     * Bluetooth path for fiscal documents: the XML is generated by the replicator and printed
     * locally. The pedido status is read from the local "pedido" table by _id and used as an
     * ordinal index into PedidoStatus, so the stored number must match the enum order.
     */
    private void gerarNotaFiscalXML(
            final int pPedidoID,
            final TiposComum.NotaFiscalModelo modelo,
            final boolean pReimprimir,
            final ReplicadorConfig.ReplicadorTipoPapel pBobina
    ) throws Exception {
        final int idx = Integer.valueOf(
                BaseDados.getInstance().getLoockup(
                        String.valueOf(pPedidoID),
                        "pedido",
                        "_id",
                        "status",
                        ""
                )
        );

        final TiposComum.PedidoStatus status = TiposComum.PedidoStatus.values()[idx];

        // A reprint of a canceled SAT cupom does not generate anything; it fetches the stored
        // cancellation XML and prints the cancellation layout on the chosen paper width.
        if (modelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO
                && pReimprimir
                && status == TiposComum.PedidoStatus.CANCELADO
        ) {
            imprimirSATCancelado(pPedidoID, pBobina);
            return;
        }

        final ControleReplicacaoGerarNotaXML gerarNota = new ControleReplicacaoGerarNotaXML();
        gerarNota.setPedidoID(pPedidoID);
        gerarNota.setModelo(modelo);
        // Unlike gerarNotaFiscal, only generation is requested here, because the returned XML is
        // printed by this device over Bluetooth.
        gerarNota.setSomenteGerar(true);
        gerarNota.setReimprimir(pReimprimir);

        GerarNotaFiscalXML.execute(this, gerarNota, null, new GerarNotaFiscalXML.Listener() {
            @Override
            public void onSucesso(int pPedidoID, String pXML) {
                // The model picks the layout family: CUPOM_FISCAL_ELETRONICO prints the SAT layout
                // and NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL prints the NFCe layout; any other
                // model prints nothing.
                if ( modelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO) {
                    imprimirSAT(pXML, pBobina);
                }
                if ( modelo == TiposComum.NotaFiscalModelo.NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL ) {
                    imprimirNFCe(pXML, pBobina);
                }
            }
            @Override
            public void onErro(Exception pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void afterAtualizarPedido() {
                consultar();
            }
        });
    }

    /**
     * Prints an NFCe XML on the Bluetooth printer inside CustomAsyncTask. The paper width selects
     * the layout: LARGO uses BluetoothPrinterLayoutNFCe and ESTREITO the narrow variant. Any other
     * value prints nothing, and every failure shows the same connection error text.
     */
    private void imprimirNFCe(final String pXML, final ReplicadorConfig.ReplicadorTipoPapel pBobina){
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];
        CustomAsyncTask.execute(
                this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void doInBackground() throws Exception {
                        printer[0] = BluetoothPrinterBuilder
                                .getInstance()
                                .setActivity(PedidoVendaConsultaView.this)
                                .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                                .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                                .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                                                              @Override
                                                              public void onSucesso() {

                                                              }

                                                              @Override
                                                              public void onBluetoothFail(String pMensagem) {
                                                                  showError(getString(R.string.erro_conectar_impressora_bluetooth));
                                                              }
                                                          }
                                )
                                .build();

                        switch (pBobina){
                            case LARGO:
                            {
                                BluetoothPrinterLayoutNFCe layout = new BluetoothPrinterLayoutNFCe(printer[0],pXML);
                                layout.print();
                                break;
                            }
                            case ESTREITO:
                            {
                                BluetoothPrinterLayoutNFCeEstreito layout = new BluetoothPrinterLayoutNFCeEstreito(printer[0],pXML);
                                layout.print();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() throws Exception {

                    }

                    @Override
                    public void onErro(Exception pException) {
                        showError(getString(R.string.erro_conectar_impressora_bluetooth));
                    }

                    @Override
                    public void onSucesso() {

                    }

                }
        );
    }

    /**
     * Normal SAT print; it delegates with pCancelamento set to false.
     */
    private void imprimirSAT(final String pXML, final ReplicadorConfig.ReplicadorTipoPapel pBobina){
        imprimirSAT(pXML, pBobina, false);
    }

    /**
     * Prints a SAT XML over Bluetooth, choosing between four layouts: paper width (LARGO or
     * ESTREITO) crossed with normal or cancellation. For example ESTREITO with pCancelamento true
     * uses BluetoothPrinterLayoutSATCancelamentoEstreito. Unlike imprimirNFCe, a failure in the
     * task shows the exception's own message.
     */
    private void imprimirSAT(final String pXML, final ReplicadorConfig.ReplicadorTipoPapel pBobina, boolean pCancelamento){
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];
        CustomAsyncTask.execute(
                this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void doInBackground() throws Exception {
                        printer[0] = BluetoothPrinterBuilder
                                .getInstance()
                                .setActivity(PedidoVendaConsultaView.this)
                                .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                                .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                                .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                                     @Override
                                     public void onSucesso() {

                                     }

                                     @Override
                                     public void onBluetoothFail(String pMensagem) {
                                         PedidoVendaConsultaView.this.runOnUiThread(new Runnable() {
                                             public void run()
                                             {
                                                 showError( getString(R.string.erro_conectar_impressora_bluetooth));
                                             }
                                         });
                                     }
                                 }
                                )
                                .build();

                        switch ( pBobina) {
                            case LARGO: {
                                if ( pCancelamento){
                                    BluetoothPrinterLayoutSATCancelamento layout = new BluetoothPrinterLayoutSATCancelamento(printer[0], pXML);
                                    layout.print();
                                } else {
                                    BluetoothPrinterLayoutSAT layout = new BluetoothPrinterLayoutSAT(printer[0], pXML);
                                    layout.print();
                                }
                                break;
                            }
                            case ESTREITO: {
                                if ( pCancelamento) {
                                    BluetoothPrinterLayoutSATCancelamentoEstreito layout = new BluetoothPrinterLayoutSATCancelamentoEstreito(printer[0], pXML);
                                    layout.print();
                                } else {
                                    BluetoothPrinterLayoutSATEstreito layout = new BluetoothPrinterLayoutSATEstreito(printer[0], pXML);
                                    layout.print();
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() throws Exception {

                    }

                    @Override
                    public void onErro(final Exception pException) {
                        PedidoVendaConsultaView.this.runOnUiThread(new Runnable() {
                            public void run()
                            {
                                showError(pException.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onSucesso() {

                    }
                }
        );
    }

    /**
     * Fetches the stored XML of type SAT_EMISSAO_PROPRIA_CANCELADO for the pedido through the
     * replicator. Only on success is it printed with the cancellation layout on the given paper
     * width; a failure shows the replicator's message.
     */
    private void imprimirSATCancelado(int pPedidoID, final ReplicadorConfig.ReplicadorTipoPapel pBobina){
        ControleReplicacaoGetNfeXml getNfeXml = new ControleReplicacaoGetNfeXml();
        getNfeXml.setPedidoId(pPedidoID);
        getNfeXml.setNfeXmlTipo(TiposComum.NfeXmlTipo.SAT_EMISSAO_PROPRIA_CANCELADO);
        getNfeXml.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

            @Override
            public void OnSucesso() {
                imprimirSAT(getNfeXml.getNotaXml(), pBobina, true);
            }

            @Override
            public void OnErro(String pMensagem) {
                showError(pMensagem);
            }
        });

        getNfeXml.execute(this);

    }

    /**
     * Shown only to users with the server-query permission. The text follows the current origin:
     * DISPOSITIVO shows the device message, any other origin shows the server message.
     */
    public void showSnackbar(){
        if (ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_ConsultaPedidoServidor)) {
            int stringId = (mVendaConsulta.getTipoConsulta() == PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO)?R.string.consultando_dispositivo:R.string.consultando_servidor;
            mSnackBar.setText(stringId);
            mSnackBar.show();
        }
    }

    /**
     * Wires the "new" FAB to onClick and picks the list layout: a tablet in landscape gets a
     * two-column grid, and every other case a single-column list.
     */
    private void iniciaComponentes()
    {

        findViewById(R.id.VendaConsultaView_fabNovo).setOnClickListener(this);

        if (FuncoesUteis.isDispositivoTablet(this) && !FuncoesUteis.isPortraitMode(this)) {
            RecyclerView recyclerView = findViewById(R.id.PedidoVendaView_rvRegistros);
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this,2));

        } else {
            RecyclerView recyclerView = findViewById(R.id.PedidoVendaView_rvRegistros);
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        }
        androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams params;
        params = (androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) findViewById(R.id.VendaConsultaView_fabNovo).getLayoutParams();

        // Ties the Snackbar to the FAB's scroll behavior, which runs first through super.
        // Scrolling down while the FAB is at full scale dismisses a visible Snackbar. Scrolling up
        // while the FAB is scaled to 0 shows it again if it is not already shown or queued.
        params.setBehavior(new ScrollAwareFABBehavior<FloatingActionButton>(this, null) {
            @Override
            public void onNestedScroll(
                androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout,
                FloatingActionButton child,
                View target,
                int dxConsumed,
                int dyConsumed,
                int dxUnconsumed,
                int dyUnconsumed
            ) {
                super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

                if (dyConsumed > 0 && child.getScaleX() == 1.0F) { //scroll to down and visible
                    if (mSnackBar.isShownOrQueued()) {
                        mSnackBar.dismiss();
                    }
                }else if (dyConsumed < 0 && child.getScaleX() == 0.0F ) {
                    if (!mSnackBar.isShownOrQueued()) {
                        mSnackBar.show();
                    }
                }

            }
        });
    }

    /**
     * Clears the filters, restores the defaults from setConsultaDefault and re-queries, optionally
     * with a toast. Several flows call it with false to reset the list before or after an
     * operation.
     */
    private void limparResultado(boolean pMostrarMensagem)
    {
        mVendaConsulta.limpaFiltro();
        setConsultaDefault();
        consultar();
        if ( pMostrarMensagem )
            Toast.makeText(this, R.string.LimpandoPesquisa, Toast.LENGTH_SHORT).show();
    }

    /**
     * Run by the menu_pedido_venda_limpar item. It sends pending records through sendAll rather
     * than clearing filters, and the toast appears even when sendAll throws or has nothing to
     * send.
     */
    private void atualizaPesquisa()
    {
        try {
            sendAll();
        } catch (Exception erro) {
            MensagemView.show(this,FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
        }
        Toast.makeText(this, R.string.AtualizandoPesquisa, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }


    /**
     * The FAB opens PedidoVendaView for a new pedido; with id 0 carregarPedidoDispositivo skips
     * its offline check and opens at once.
     */
    @Override
    public void onClick(View pView) {
        if (pView.getId() ==  R.id.VendaConsultaView_fabNovo) {
            carregarPedidoDispositivo(SubMenuDialog.SubMenuTipo.NOVO, 0);
        }
    }

    /**
     * Maps a null setting to 0 so the int setters of the ficha request get a value.
     */
    private Integer getValor(Integer valor){
        return valor == null ? 0 : valor;
    }

    /**
     * Asks for a company and ficha number, then has the replicator receive the ficha from the
     * server as a pedido (RECEBER_FICHA). The request carries the current user, the default
     * client, tipo pedido and vendedor. On success the resulting pedido opens for editing in
     * PedidoVendaView with the NRO_FICHA flag. Every failure, whether thrown here or reported by
     * the replicator, ends in an error dialog.
     */
    private void abrirNroFicha() {
        NroFichaDialog.show(this, new NroFichaDialog.NroFichaDialogListener() {
            @Override
            public void onAbrirFicha(int pEmpresa, String pFicha) {
                try {
                    Integer usuario = ControleAcesso.getInstance().getUser_current().getId();
                    // A missing user id or an id of 0 stops the request before anything is sent;
                    // the ExceptionRes is shown by the catch below.
                    if ( usuario == null || usuario == 0 ){
                        throw new ExceptionRes(R.string.usuario_padrao_nao_configurado);
                    }
                    mControleReplicacaoFicha.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_FICHA);
                    mControleReplicacaoFicha.setEmpresa(pEmpresa);
                    mControleReplicacaoFicha.setUsuario(usuario);

                    // The default client is sent only when one is configured and
                    // GenericUtils.clienteNegativado reports false for it; otherwise setCliente is
                    // not called for this request.
                    if ( (Parametros.getInstace()).getClienteInteger() != null && !GenericUtils.clienteNegativado(Parametros.getInstace().getClienteInteger())){
                        mControleReplicacaoFicha.setCliente(getValor(Parametros.getInstace().getClienteInteger()));
                    }

                    mControleReplicacaoFicha.setTipoPedido(getValor(Parametros.getInstace().getTipoPedidoInteger()));
                    // With UsuarioVendedor set to USUARIO the vendedor comes from the logged-in
                    // user's funcionario. Otherwise the configured vendedor and vendedor externo
                    // are both sent.
                    if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO){
                        mControleReplicacaoFicha.setVendedor(getValor(ControleAcesso.getInstance().getUser_current().getFk_funcionario()));
                    } else {
                        mControleReplicacaoFicha.setVendedor(getValor(Parametros.getInstace().getVendedorInteger()));
                        mControleReplicacaoFicha.setVendedorExterno(getValor(Parametros.getInstace().getVendedorExternoInteger()));
                    }

                    mControleReplicacaoFicha.setFicha(pFicha);
                    mControleReplicacaoFicha.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {

                            // A successful replication that returns a null or 0 pedido ID is
                            // treated as a failure to open the ficha.
                            if ( mControleReplicacaoFicha.getPedidoID() == null || mControleReplicacaoFicha.getPedidoID() == 0 ){
                                MensagemView.show(PedidoVendaConsultaView.this,R.string.erro_abrir_nro_ficha, MensagemView.MensageTipo.ERRO);
                                return;
                            }

                            try {

                                // When sales-process control is on, only a pedido still in
                                // PROCESSO_INICIAL may be opened for editing; any later process
                                // step is rejected with an error.
                                if ((Parametros.getInstace().getControlaProcessoVenda() == Tipos.ControlaProcessoVenda.SIM) &&
                                    (mControleReplicacaoFicha.getProcessoAtual() != TiposComum.ProcessoPedidoStatus.PROCESSO_INICIAL)) {
                                        throw new ExceptionRes(R.string.Erro_processo_venda_atual);
                                }

                                Intent intent = new Intent( PedidoVendaConsultaView.this, PedidoVendaView.class);
                                intent.putExtra("id",mControleReplicacaoFicha.getPedidoID());
                                intent.putExtra("operacao",SubMenuDialog.SubMenuTipo.EDITAR.ordinal());
                                intent.putExtra(NRO_FICHA, true);
                                startActivity(intent);
                            } catch ( Exception erro) {
                                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                            }
                        }

                        @Override
                        public void OnErro(String pMensagem) {
                            MensagemView.show(PedidoVendaConsultaView.this,R.string.erro_abrir_nro_ficha, MensagemView.MensageTipo.ERRO);
                        }
                    });
                    mControleReplicacaoFicha.execute(PedidoVendaConsultaView.this);
                } catch (Exception e) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        });
    }



    /**
     * Downloads the pedido from the server onto the device (RECEIVE_PEDIDO through the
     * replicator), then carries out the requested action on the local copy. Editing requires the
     * server-edit permission. Printing while offline skips the download and prints from local
     * data. Any other tipo runs the download but does nothing afterwards.
     */
    private void carregarPedidoServidor(SubMenuDialog.SubMenuTipo pTipo ,long pID) {
        try {

            if ( pTipo == SubMenuDialog.SubMenuTipo.EDITAR && !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_EditarPedidoServidor)){
                throw new ExceptionRes(R.string.permissao_negada_editar_pedido_servidor);
            }

            // Offline print fallback: imprimir reads the pedido from the device database, so it
            // works without the server but may show older data.
            if ( pTipo == SubMenuDialog.SubMenuTipo.IMPRIMIR && !FuncoesUteis.isConnectedToNetWork(this) ) {
                imprimir((int)pID);
                return;
            }

            mControleReplicacaoPedido.setTipo( br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
            mControleReplicacaoPedido.setPedidoID((int)pID);
            mControleReplicacaoPedido.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    // A null or 0 ID after a successful download is reported as a failure to open
                    // the pedido.
                    if ( mControleReplicacaoPedido.getPedidoID() == null || mControleReplicacaoPedido.getPedidoID() == 0 ){
                        MensagemView.show(PedidoVendaConsultaView.this,R.string.erro_ao_abrir_pedido, MensagemView.MensageTipo.ERRO);
                        return;
                    }

                    try {
                        // EDITAR and VISUALIZAR share the opening path. The process-step check
                        // applies only to EDITAR, and ABRIR_PEDIDO_SERVIDOR tells PedidoVendaView
                        // the pedido came from the server.
                        switch (pTipo) {

                            case EDITAR:
                            case VISUALIZAR:
                                if (pTipo == SubMenuDialog.SubMenuTipo.EDITAR && Parametros.getInstace().getControlaProcessoVenda() == Tipos.ControlaProcessoVenda.SIM && mControleReplicacaoPedido.getProcessoAtual() != TiposComum.ProcessoPedidoStatus.PROCESSO_INICIAL) {
                                    throw new ExceptionRes(R.string.Erro_processo_venda_atual);
                                }
                                Intent intent = new Intent(PedidoVendaConsultaView.this, PedidoVendaView.class);
                                intent.putExtra("id", mControleReplicacaoPedido.getPedidoID());
                                intent.putExtra("operacao", pTipo.ordinal());
                                intent.putExtra(ABRIR_PEDIDO_SERVIDOR, true);
                                startActivity(intent);
                                break;

                            case EMAIL:
                                enviarPedidoPorEmail(mControleReplicacaoPedido.getPedidoID());
                                break;
                            case IMPRIMIR:
                                imprimir(mControleReplicacaoPedido.getPedidoID());
                                break;
                            case IMPRIMIR_DOC_AUXILIAR:
                                imprimirDocAuxiliar(mControleReplicacaoPedido.getPedidoID());
                                break;

                        }

                    } catch (Exception e) {
                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String mensagem) {
                    MensagemView.show(PedidoVendaConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
                }
            });

            mControleReplicacaoPedido.execute(this);
        } catch ( Exception erro){
            MensagemView.show(this,FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Runs the query for the current origin. A device query is synchronous: it installs the
     * cursor, refreshes and updates the Snackbar. A server query first drops mCursor and then
     * starts asynchronously; its result arrives in mOnConsultaServidorFinalizada. Errors are
     * logged and shown, and the list is left as it was.
     */
    private void consultar() {
        try
        {
            if (mVendaConsulta.getTipoConsulta() == PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO) {
              setConsulta(mVendaConsulta.Consulta(), true);
              notifyDataSetChanged();
              showSnackbar();
            } else {
                mCursor = null;
                mVendaConsultaServidor.consultar();
            }
        }
        catch (Exception erro)
        {
            Log.e("[CatalogoView]", "[createItemList]", erro);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_consulta, erro), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Refreshes whatever adapter the RecyclerView currently holds; with no adapter attached there
     * is nothing to refresh.
     */
    private void notifyDataSetChanged()
    {
        RecyclerView recyclerView = findViewById(R.id.PedidoVendaView_rvRegistros);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sets the replication icon of a card from the "pedidoenvio" column, read as an ordinal of
     * PedidoEnvio from mCursor's current row; the caller must already have moved the cursor to the
     * bound position. The three pending states share the pending icon and ENVIADO gets the sent
     * icon; any other value leaves the card unchanged.
     */
    private void atualizarStatusEnvioReplicacao( View pCardView ){
        final int TIPO_IMG_ID = R.id.PedidoVenda_Pedido_ReplicacaoEnvio;
        PedidoConsultaDB.PedidoEnvio status = PedidoConsultaDB.PedidoEnvio.values()[mCursor.getInt(mCursor.getColumnIndex("pedidoenvio"))];

        switch (status) {

            case DADOS_PENDENTE:
            case PEDIDO_ITEM_PENDENTE:
            case PEDIDO_PENDENTE:
                ImageView imageView = pCardView.findViewById(TIPO_IMG_ID);
                if ( imageView != null )
                    ((ViewGroup) pCardView).removeView(imageView);
                imageView.setImageResource(R.drawable.ic_replicacao_pendente);
                break;

            case ENVIADO:
                imageView = pCardView.findViewById(TIPO_IMG_ID );
                if ( imageView != null )
                    ((ViewGroup) pCardView).removeView(imageView);
                imageView.setImageResource(R.drawable.ic_replicacao_enviado);

                break;

        }
    }

    /**
     * Installs a query result. null clears both result fields; a Cursor selects the cursor adapter
     * and an ArrayList the server-list adapter, and the other field is nulled each time. The old
     * adapter is detached first so the RecyclerView is never bound to a result that was replaced.
     * The "no records" toast appears only for null with pMostrarAviso; an empty but non-null
     * result shows an empty list with no toast.
     */
    private void setConsulta(Object pConsulta, boolean pMostrarAviso) {

        if ( pConsulta == null ) {
            mCursor = null;
            mConsultaServidorResult = null;
        }

        RecyclerView recyclerView  = findViewById(R.id.PedidoVendaView_rvRegistros);
        recyclerView.setAdapter(null);

        if ( pConsulta != null) {
            if ( pConsulta instanceof Cursor) {
                mConsultaServidorResult = null;
                mCursor = (Cursor) pConsulta;
                mPedidoAdapter = new PedidoVendaCursorAdapter();
            }

            if ( pConsulta instanceof ArrayList) {
                mCursor = null;
                mConsultaServidorResult = (ArrayList<HashMap<String,String>>)pConsulta;
                mPedidoAdapter = new PedidoVendaArrayListAdapter();
            }

            recyclerView.setAdapter(mPedidoAdapter);

        } else if ( pMostrarAviso ) {
            Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Menu entry point; it always opens the filter dialog with animation.
     */
    private void abrirFiltros() {
        abrirFiltros(true);
    }
    /**
     * The filter dialog is anchored on the filter menu item's view and edits mVendaConsulta
     * directly. With animation, show() is posted to the anchor view so it runs after the current
     * event is handled; without animation it opens at once.
     */
    private void abrirFiltros(boolean pAnimate) {
        final PedidoVendaFiltrosDialog dialog = new PedidoVendaFiltrosDialog(this, this, mVendaConsulta, findViewById(R.id.menu_pedido_venda_filtros));
        if (pAnimate) {
            findViewById(R.id.menu_pedido_venda_filtros).post(new Runnable() {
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
     * Offers the print types that fit the pedido's local status and routes the choice. DIGITACAO
     * and ABERTO allow only PEDIDO; any other status also offers NFCE and SAT. PEDIDO goes to
     * Bluetooth or replicated printing. A fiscal type over Bluetooth generates the XML and prints
     * it locally. Otherwise a canceled pedido only gets a warning, and any other status asks the
     * server to generate and print.
     */
    private void imprimir(final int pPedidoID) {

        Pedido pedido = new Pedido();
        try {
            // A failed load is only printed to the stack trace, and the following switch then runs
            // on whatever status the fresh Pedido object holds.
            PedidoDB.getInstance().getPedido(pPedidoID, pedido);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PedidoImpressaoTipoDialog.PedidoImpressaoTipo[] tipos;
        switch (pedido.getStatus()){
            case DIGITACAO:
            case ABERTO:
                tipos = new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[]{
                    PedidoImpressaoTipoDialog.PedidoImpressaoTipo.PEDIDO
                };
                break;
            default:
                tipos = new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[]{
                    PedidoImpressaoTipoDialog.PedidoImpressaoTipo.PEDIDO,
                    PedidoImpressaoTipoDialog.PedidoImpressaoTipo.NFCE,
                    PedidoImpressaoTipoDialog.PedidoImpressaoTipo.SAT
                };
        }

        PedidoImpressaoTipoDialog.show(this, pPedidoID, tipos,
                new PedidoImpressaoTipoDialog.Listener() {
                    @Override
                    public void onGetPedidoImpressaoTipo(PedidoImpressaoTipoDialog.PedidoImpressaoTipo pTipo, boolean pReimprimir, String pIdImpressora, ReplicadorConfig.ReplicadorTipoImpressao pTipoImpressora, Integer pNroVias, ReplicadorConfig.ReplicadorTipoPapel pBobina) {
                        try {
                            if (pTipo == PedidoImpressaoTipoDialog.PedidoImpressaoTipo.PEDIDO) {
                                if (pTipoImpressora == ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH) {
                                    imprimirPedidoBluetooth(pPedidoID);
                                } else {
                                    imprimirPedido(pPedidoID, pIdImpressora, pTipoImpressora, pNroVias);
                                }
                            } else {
                                //NFCe ou SAT
                                if (pTipoImpressora == ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH) {
                                    gerarNotaFiscalXML(pPedidoID, pTipo.getModelo(), pReimprimir, pBobina);
                                } else {
                                    if ( pedido.getStatus() == TiposComum.PedidoStatus.CANCELADO ){
                                        MensagemView.show(PedidoVendaConsultaView.this,"Pedido cancelado, não é possível imprimir.", MensagemView.MensageTipo.AVISO);
                                    } else {
                                        gerarNotaFiscal(pPedidoID, pTipo.getModelo(), pReimprimir);
                                    }
                                }
                            }
                        } catch (Exception erro) {
                            MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                        }
                    }

                    @Override
                    public void onErro(Exception pErro) {
                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                    }
                }
        );
    }

    /**
     * Lets the user choose a printer for the auxiliary document, then sends the print through the
     * replicator; failures from the dialog or from starting the print are shown in an error
     * dialog.
     */
    private void imprimirDocAuxiliar(final int pPedidoID) {
        Pedido pedido = new Pedido();
        try {
            PedidoDB.getInstance().getPedido(pPedidoID, pedido);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DocAuxiliarImpressaoDialog.show(
                this,
                new DocAuxiliarImpressaoDialog.Listener() {
                    @Override
                    public void onGetDocAuxiliarImpressora(String pImpressora) {
                        try{
                            imprimirPedidoDocAuxiliar(pPedidoID, pImpressora);
                        }catch (Exception erro){
                            MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                        }

                    }

                    @Override
                    public void onErro(Exception pErro) {
                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                    }
                }
        );
    }

    private static boolean getUtilizaImpressaoLocal(){
        boolean utilizaImpressaoLocal = false;

        if (
            Parametros.getInstace().getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL
        ){
            return true;
        }

        // Testa a conexao com o servidor local (duas tentativas)
        try {
            DSRESTConnection conn = new DSRESTConnection();
            InfoUtility infoUtility = new InfoUtility(ApplicationContext.get());
            conn.setHost(FuncoesUteis.coalesce(Parametros.getParametrosConfigReplicacao().IPLocal));
            conn.setPort(Parametros.getParametrosConfigReplicacao().PortaLocal);
            if (Parametros.getParametrosConfigReplicacao().AutenticacaoLocal) {
                conn.setUserName(Parametros.getParametrosConfigReplicacao().Usuario);
                conn.setPassword(Parametros.getParametrosConfigReplicacao().Senha);
            } else {
                conn.setUserName(infoUtility.getDeviceID() + "@" + Parametros.getParametrosConfigReplicacao().Usuario);
                conn.setPassword(String.valueOf(Parametros.getParametrosConfigReplicacao().ClienteID) + "@" + Parametros.getParametrosConfigReplicacao().Senha);
            }
            conn.setConnectionTimeout(7500);
            conn.setCommunicationTimeout(10000);
            DSProxy.TfOtr_ServerMethodsUnit connLocal = new DSProxy.TfOtr_ServerMethodsUnit(conn);
            Thread.sleep(1000);
            try {
                String result = connLocal.EchoString("Teste");
                utilizaImpressaoLocal = true;
            } catch (Exception es) {
                Thread.sleep(2000);
                try {
                    String result = connLocal.EchoString("Teste");
                    utilizaImpressaoLocal = true;
                } catch (Exception esa) {
                    ApplicationContext.get();
                    conn.CloseSession();
                }
            }
        } catch (Exception er) {
            utilizaImpressaoLocal = false;
        }

        return utilizaImpressaoLocal;
    }

    /**
     * Two-step replicated print. The printer list request runs first, and only when it succeeds is
     * the pedido print configured (pedido, printer, copies, printer type) and executed. An empty
     * printer name, a failed printer request and a failed print all show the same generic print
     * error.
     */
    private void imprimirPedido(final int pPedidoID,  final String pImpressora,  final ReplicadorConfig.ReplicadorTipoImpressao pTipoImpressao, final Integer pNroVias)
    {

        mControleReplicacaoGetImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {

                if (!pImpressora.equals("")) {

                    mControleReplicacaoImpressao.setPedido(pPedidoID);
                    mControleReplicacaoImpressao.setImpressora(pImpressora);
                    mControleReplicacaoImpressao.setNroVias(pNroVias);

                    mControleReplicacaoImpressao.setImpressaoTipo(pTipoImpressao);
                    mControleReplicacaoImpressao.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {

                        }

                        @Override
                        public void OnErro(String mensagem) {
                            MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensagemView.MensageTipo.ERRO);
                        }
                    });

                    mControleReplicacaoImpressao.execute(PedidoVendaConsultaView.this);
                } else {
                    MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensagemView.MensageTipo.ERRO);
            }
        });

        mControleReplicacaoGetImpressoras.execute(PedidoVendaConsultaView.this);
    }

    /**
     * Same two-step flow as imprimirPedido for the auxiliary document, with only the pedido and
     * printer name passed to the print request.
     */
    private void imprimirPedidoDocAuxiliar(final int pPedidoID,  final String pImpressora){
        mControleReplicacaoGetImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (!pImpressora.equals("")) {
                    mControleReplicacaoImpressaoDocAuxiliar.setPedido(pPedidoID);
                    mControleReplicacaoImpressaoDocAuxiliar.setImpressora(pImpressora);
                    mControleReplicacaoImpressaoDocAuxiliar.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                        }

                        @Override
                        public void OnErro(String mensagem) {
                            MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensagemView.MensageTipo.ERRO);
                        }
                    });
                    mControleReplicacaoImpressaoDocAuxiliar.execute(PedidoVendaConsultaView.this);
                } else {
                    MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensagemView.MensageTipo.ERRO);
            }
        });

        mControleReplicacaoGetImpressoras.execute(PedidoVendaConsultaView.this);
    }

    /**
     * Has the replicator produce the pedido's text print with layout 0, then shares the downloaded
     * file with ACTION_SEND. Android 6 (API 23) and below use a file Uri; newer versions use
     * FileProvider.
     */
    private void enviarPedidoPorEmail(int pPedidoID) {
        mControleReplicacaoImpressaoText.setPedido(pPedidoID);
        mControleReplicacaoImpressaoText.setLayoutID(0);
        mControleReplicacaoImpressaoText.setInterface(new ControleReplicacaoImpressaoTexto.IOnDownloadCompleted() {
            @Override
            public void onSucess( String pFileName ) {
                // Build.VERSION_CODES.M is API 23, so API 24 and up take the FileProvider path.
                if ( FuncoesUteis.getAndroidVersion() <= Build.VERSION_CODES.M ) {
                        shareAPI23(pFileName);
                } else {
                        shareAPI24(pFileName);
                }
            }
        });

        mControleReplicacaoImpressaoText.execute(this);
    }

    /**
     * Sends a plain file Uri as application/pdf directly, without a chooser. File Uris may be
     * exposed this way only up to API 23, which is why it is limited to those versions.
     */
    private void shareAPI23(final String pHTMLFileName){
        Uri uri = Uri.fromFile(new File(pHTMLFileName));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("application/pdf");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(sendIntent);
    }

    /**
     * Builds a content Uri through the FileProvider registered under the app's package name
     * followed by ".provider". File Uris passed to other apps throw on API 24 and up, so a content
     * Uri is needed there.
     */
    private void shareAPI24(String pHTMLFileName){
        File arquivo = new File(pHTMLFileName);
        Uri uriFile = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                arquivo);

        Intent i = new Intent(Intent.ACTION_SEND);
        // Grants the receiving app read access to the content Uri; without it the target app
        // cannot open the file.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_STREAM, uriFile);
        i.setType("application/pdf");
        startActivity(Intent.createChooser(i, getString(R.string.compartilhar_com)));
    }

    /**
     * Recalculation: the list is reset first, the recalculation records for this pedido are loaded
     * into the shared envio controller and sent, and a successful send re-queries so the
     * recalculated values show.
     */
    private void atualizarPedido(final int pPedidoID) {
        limparResultado(false);
        this.mControleReplicacaoEnvioRegistro.clearRegistros();
        this.mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        this.mControleReplicacaoEnvioRegistro.BuscaPedidosRecalculo(pPedidoID);
        this.mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    consultar();
                } catch (Exception erro){
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                }
            }
             @Override
             public void OnErro(String mensagem) {
                 MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroAtualizarPedido), MensagemView.MensageTipo.ERRO);
             }
        });
        this.mControleReplicacaoEnvioRegistro.execute(this);
    }

    /**
     * Sends every pending record. BuscaRegistroPendente loads them and reports whether there is
     * anything to send; when there is none, nothing runs and no message appears. Success
     * re-queries and confirms with a notice.
     */
    public void sendAll(){
        this.mControleReplicacaoEnvioRegistro.clearRegistros();
        this.mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        if ( this.mControleReplicacaoEnvioRegistro.BuscaRegistroPendente()) {
            this.mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                 public void OnSucesso() {
                     try{
                         consultar();
                         MensagemView.show(PedidoVendaConsultaView.this, R.string.registros_replicados_sucesso, MensagemView.MensageTipo.AVISO);
                     }catch (Exception erro)
                     {
                         MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                     }
                 }

                 @Override
                 public void OnErro(String mensagem) {
                     MensagemView.show(PedidoVendaConsultaView.this, R.string.erro_enviar_registros, MensagemView.MensageTipo.ERRO);
                 }
             }

            );
            this.mControleReplicacaoEnvioRegistro.execute(this);
        }
    }

    /**
     * Tells enviarPedido what follows a successful send: NORMAL only refreshes the list, FICHA
     * also opens the print dialog.
     */
    private enum EnvioAcaoTipo {
        NORMAL,
        FICHA
    }

    /**
     * Send without a follow-up print.
     */
    public void enviarPedido(final Integer pPedidoID) throws Exception {
        enviarPedido(pPedidoID, EnvioAcaoTipo.NORMAL);
    }
        /**
         * Sends one pedido to the server through the shared envio controller. An empty result
         * after success counts as a failed recalculation and resets the list. Otherwise the list
         * is refreshed and, for FICHA, the print dialog opens. On error the message and id go to
         * ControlePedidoVendaFechado.excluirPedido before the list resets and the message is
         * shown.
         */
        public void enviarPedido(final Integer pPedidoID, final EnvioAcaoTipo pEnvioAcaoTipo) throws Exception {
        mControleReplicacaoEnvioRegistro.clearRegistros();
        mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        mControleReplicacaoEnvioRegistro.BuscaPedidos(pPedidoID);
        this.mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {

                    // size() of 0 or less means the server returned nothing for the pedido, which
                    // is treated as failure.
                    if ( mControleReplicacaoEnvioRegistro.getResultado().size() <= 0 ) {
                        limparResultado(false);
                        throw new ExceptionRes(R.string.erro_recalculo_atualizacao_pedido);
                    }

                    consultar();

                    if (pEnvioAcaoTipo == EnvioAcaoTipo.FICHA) {
                        imprimir(pPedidoID);
                    }
                } catch (Exception e) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                 try {
                     ControlePedidoVendaFechado.excluirPedido(mensagem, pPedidoID);
                     limparResultado(false);
                     MensagemView.show(PedidoVendaConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
                 } catch (Exception e) {
                     MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                 }
            }
        });
        this.mControleReplicacaoEnvioRegistro.execute(this);
    }



    /**
     * Opens PedidoVendaView on a device pedido. The long id is narrowed to int for the "id" extra,
     * "operacao" carries the SubMenuTipo ordinal, and MANUTENCAO_VENDA carries the maintenance
     * flag.
     */
    public void AbrirPedidoDispositivo(long pID, SubMenuDialog.SubMenuTipo pTipo, Boolean pManutencao)
    {
        Intent intent = new Intent(PedidoVendaConsultaView.this, PedidoVendaView.class);
        intent.putExtra("id",(int)pID);
        intent.putExtra("operacao",pTipo.ordinal());
        intent.putExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA,pManutencao);  //Manutenção da Venda
        startActivity(intent);
    }

    /**
     * An existing pedido (id above 0) opened while offline first asks for confirmation that the
     * local copy may be outdated. The negative button has no handler, so it just closes the
     * dialog. A new pedido, or any pedido while online, opens directly; the maintenance flag is
     * always true.
     */
    public void carregarPedidoDispositivo(final SubMenuDialog.SubMenuTipo pFuncao, final long pID)
    {
        if( pID > 0 && !FuncoesUteis.isConnectedToNetWork(this))
        {
            FuncoesUteis.Confirmacao(getString(R.string.sem_rede), getString(R.string.sem_rede_pedido_desatualizado), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AbrirPedidoDispositivo(pID, pFuncao, true);
                    }
                }, null
            );
        } else {
            AbrirPedidoDispositivo(pID, pFuncao, true);
        }
    }

    /**
     * An existing instance that receives a new intent handles its extras the same way as onCreate
     * does.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        verificaParametrosInicializacao(intent);
    }

    /**
     * Checks the extras in a fixed order, and more than one block can run for the same intent.
     * Handled extras are removed from the activity's own intent so that a later call with
     * getIntent() does not repeat the action. Any exception escaping a block stops the remaining
     * blocks and is shown in an error dialog.
     */
    private void verificaParametrosInicializacao( final Intent pIntent){

        if (pIntent == null) {
            return;
        }

        try {

            // Back from maintaining a pedido: the list is reset unless the activity was restored,
            // and the pedido is then either given a baixa automatically (when auto-baixa is SIM)
            // or selected so its submenu opens.
            if (pIntent.hasExtra(MANUTENCAO_VENDA)) {
                if (!hasSavedInstance()) {
                    limparResultado(false);
                }

                Bundle b = pIntent.getExtras();
                if(b!=null) {
                    // Bundle.getInt returns 0 when "id" is absent, which baixarPedido or
                    // selecionarPedido then receive as is.
                    int id = b.getInt("id");

                    if ( Parametros.getInstace().getTipoPedidoBaixaAutomatica() == Tipos.PedidoBaixaAutomaticaTipo.SIM) {
                        baixarPedido(id);
                    } else {
                        selecionarPedido(id);
                    }

                    getIntent().removeExtra("id");
                    getIntent().removeExtra(MANUTENCAO_VENDA);
                }
            }

            // A ficha pedido is sent to the server. An id of 0 shows an error and leaves the
            // extras in place.
            if (pIntent.hasExtra(NRO_FICHA)) {
                int id = 0;
                if (!hasSavedInstance()) {
                    limparResultado(false);
                }

                if(pIntent!=null) {
                    Bundle b = pIntent.getExtras();
                    if(b!=null) {
                        id = b.getInt("id");
                    }
                }

                if ( id != 0 ) {
                    enviarPedido(id);
                    getIntent().removeExtra("id");
                    getIntent().removeExtra(NRO_FICHA);
                } else {
                    MensagemView.show(this, R.string.erro_enviar_nro_ficha, MensagemView.MensageTipo.ERRO);
                }
            }

            // A pedido opened from the server is sent back when it returns here, with the same
            // id-0 handling as the ficha case but its own error text.
            if ( pIntent.hasExtra( ABRIR_PEDIDO_SERVIDOR)) {
                int id = 0;
                if ( !hasSavedInstance()) {
                    limparResultado(false);
                }

                if(pIntent!=null) {
                    Bundle b = pIntent.getExtras();
                    if(b!=null) {
                        id = b.getInt("id");
                    }
                }

                if ( id != 0 ) {
                    enviarPedido(id);
                    getIntent().removeExtra("id");
                    getIntent().removeExtra(ABRIR_PEDIDO_SERVIDOR);
                } else {
                    MensagemView.show(this, R.string.erro_enviar_pedido, MensagemView.MensageTipo.ERRO);
                }
            }

            // Selects the pedido and opens its submenu without resetting the list first.
            if (pIntent.hasExtra("gerar_pedido")) {
                int id = pIntent.getIntExtra("id",0);
                selecionarPedido(id);
                getIntent().removeExtra("id");
                getIntent().removeExtra("gerar_pedido");
            }

            // Cancellation requested from another screen. The list is narrowed to the pedido, the
            // cancellation starts and the list is then reset. The finally block removes the extras
            // even when this throws, and the exception still reaches the outer catch.
            // cancelarPedido runs even if the id stays 0.
            if (pIntent.hasExtra(CANCELAR_FROM_CATALOGO)){
                try {
                    if (!hasSavedInstance()) {
                        limparResultado(false);
                    }
                    int id = 0;
                    Bundle b = pIntent.getExtras();
                    if(b!=null) {
                        id = b.getInt("id");
                        buscarPedido(id);
                    }
                    cancelarPedido(id, PedidoCancelamento.Operacao.CANCELAR_PEDIDO);
                    limparResultado(false);
                } finally {
                    getIntent().removeExtra("id");
                    getIntent().removeExtra(CANCELAR_FROM_CATALOGO);
                    getIntent().removeExtra(FROM_CATALOGO);
                }
            }
        } catch (Exception erro) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Narrows the query to one id and then opens the submenu for the row held by mVendaConsulta's
     * cursor.
     */
    private void selecionarPedido(Integer pID) {
        buscarPedido(pID);
        onClickPedidoLocal();
    }

    /**
     * Runs a single query filtered to pID. The id filter is cleared in finally, even if the query
     * throws, so later queries are not narrowed. An id of 0 does nothing.
     */
    private void buscarPedido(Integer pID){
        if ( pID != 0 ) {
            try {
                mVendaConsulta.setId(pID);
                try{
                    consultar();
                }  finally {
                    mVendaConsulta.setId(null);
                }
            } catch (Exception erro) {
                MensagemView.show(this,erro.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    /**
     * Default filters: the configured company, the date range from PedidoVendaConsultaDB, and the
     * current user's funcionario as vendedor unless the visualization setting is SEM_CONTROLE. An
     * exception is only logged, which can leave some of these unset.
     */
    private void setConsultaDefault()
    {
        try {
            mVendaConsulta.setEmpresaInteger((Parametros.getInstace()).getEmpresaInteger());
            mVendaConsulta.setDataIni(PedidoVendaConsultaDB.getDataPadraoInicial());
            mVendaConsulta.setDataFim(PedidoVendaConsultaDB.getDataPadraoFinal());

            if ( Parametros.getInstace().getVendedorVisualizaVendas() != ParametrosTipos.VisualizacaoVendasVendedorTipo.SEM_CONTROLE )
            {
                mVendaConsulta.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            }
        } catch (Exception erro) {
            Log.d("PedidoVendaConsultaView","setConsultaDefault");
        }
    }

    /**
     * Completion callback for the asynchronous server query. It is a field initializer, so it
     * already exists when onCreate registers it. Success installs the result list (with the "no
     * records" toast when it is null) and refreshes the Snackbar. An error clears both results and
     * shows the message prefixed with the query-error text.
     */
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnConsultaServidorFinalizada =  new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
         @Override
         public void OnSucesso() {
             setConsulta(mVendaConsultaServidor.getResultado(), true);
              notifyDataSetChanged();
             showSnackbar();
         }

         @Override
         public void OnErro(String mensagem) {
             setConsulta(null, false);
             MensagemView.show(PedidoVendaConsultaView.this,
                     FuncoesUteis.formatDoisPontos(R.string.erro_consulta, mensagem),
                     MensagemView.MensageTipo.ERRO
             );
         }
     };

    /**
     * Opens the submenu for the current row of mVendaConsulta's cursor, and does nothing without
     * one. Status sets the base flags, then the replication state overrides them. Example: a
     * BAIXADO row that is ENVIADO gets edit off, baixa off, cancel and cancel-baixa on, and print,
     * recalc and email on.
     */
    public void onClickPedidoLocal(){
        if (mVendaConsulta.getCnsCursor() == null ) {
            return;
        }

        mSubMenuDialog.setOnSubMenuClick(OnSubMenuClickPedidoDispositivo);
        mSubMenuDialog.setEMail(true);
        mSubMenuDialog.setVisualizar(true);
        // _id, pedidoenvio and status are read from the same current row; the two enum columns are
        // used as ordinals.
        int iPedido =mVendaConsulta.getCnsCursor().getInt(mVendaConsulta.getCnsCursor().getColumnIndex("_id"));
        PedidoConsultaDB.PedidoEnvio ePedidoEnvio = PedidoConsultaDB.PedidoEnvio.values()[mVendaConsulta.getCnsCursor().getInt(mVendaConsulta.getCnsCursor().getColumnIndex("pedidoenvio"))];
        TiposComum.PedidoStatus status = TiposComum.PedidoStatus.values()[mVendaConsulta.getCnsCursor().getInt(mVendaConsulta.getCnsCursor().getColumnIndex("status"))];
        Boolean podeBaixar = podeBaixar(status, iPedido);
        mSubMenuDialog.setEditar(status == TiposComum.PedidoStatus.ABERTO);
        mSubMenuDialog.setBaixar(podeBaixar);
        mSubMenuDialog.setCancelarPedido(status != TiposComum.PedidoStatus.CANCELADO);
        mSubMenuDialog.setCancelarBaixa(status == TiposComum.PedidoStatus.BAIXADO);

        switch (ePedidoEnvio) {
            // Nothing sent yet: only sending is offered, while view, edit and email are off.
            // Printing depends on whether a Bluetooth printer is used.
            case DADOS_PENDENTE:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar() && Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setEMail(false);
                mSubMenuDialog.setVisualizar(false);
                mSubMenuDialog.setEditar(false);
                break;

            // Items still pending: viewing is allowed but editing is not.
            case PEDIDO_ITEM_PENDENTE:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar() && Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setEMail(false);
                mSubMenuDialog.setVisualizar(true);
                mSubMenuDialog.setEditar(false);
                break;

            // Pedido pending: editing is turned on here whatever the status-based flag said.
            case PEDIDO_PENDENTE:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar() && Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setEMail(false);
                mSubMenuDialog.setVisualizar(true);
                mSubMenuDialog.setEditar(true);
                break;

            // Already sent: recalculation, printing and email are offered and the status-based
            // edit flag is kept.
            case ENVIADO:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(false);
                mSubMenuDialog.setReCalcular(true);
                mSubMenuDialog.setImprimir(true);
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar());
                mSubMenuDialog.setEMail(true);
                break;
        }
        mSubMenuDialog.show(this, iPedido, SubMenuDialog.DialogDescricaoView.VENDA);
    }

    /**
     * Baixa is allowed only for an ABERTO pedido when baixa is enabled in the parameters. When the
     * pedido loads from the device, an ORCAMENTO_VENDA tipo is also excluded; a pedido not found
     * locally skips that tipo check. Example: ABERTO, baixa enabled, local orçamento gives false.
     * Errors show a dialog and return false.
     */
    public boolean podeBaixar(TiposComum.PedidoStatus status, Integer pId){
        Boolean ret = false;
        Pedido pedido = new Pedido();
        try {
            if ( pedido.LoadDB(pId) ) {
                ret = (status == TiposComum.PedidoStatus.ABERTO) &&
                        Parametros.getInstace().getPedidoBaixaUtiliza() &&
                        (pedido.getTipoPedidoTipo() != TiposPedido.TipoPedidoTipo.ORCAMENTO_VENDA);
            } else {
                ret = (status == TiposComum.PedidoStatus.ABERTO) &&
                        Parametros.getInstace().getPedidoBaixaUtiliza();
            }
        } catch (Exception erro)
        {
            MensagemView.show(this, "Erro " +erro.getMessage(), MensagemView.MensageTipo.ERRO);
        }

        return ret;
    }



    /**
     * Submenu for a server row. Delete, recalc and send are always off; view, email and print are
     * always on; the status-based flags follow the same rules as for device rows.
     */
    public void onClickPedidoServidor(TiposComum.PedidoStatus status , Integer pId)
    {
        mSubMenuDialog.setOnSubMenuClick(OnSubMenuClickPedidoServidor);

        Boolean podeBaixar = podeBaixar(status, pId);
        mSubMenuDialog.setExcluir(false);
        mSubMenuDialog.setReCalcular(false);
        mSubMenuDialog.setEnviarDataCenter(false);
        mSubMenuDialog.setVisualizar(true);
        mSubMenuDialog.setEMail(true);
        mSubMenuDialog.setImprimir(true);
        mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar());
        mSubMenuDialog.setBaixar(podeBaixar);
        mSubMenuDialog.setEditar(status == TiposComum.PedidoStatus.ABERTO);
        mSubMenuDialog.setCancelarPedido(status != TiposComum.PedidoStatus.CANCELADO);
        mSubMenuDialog.setCancelarBaixa(status == TiposComum.PedidoStatus.BAIXADO);

        mSubMenuDialog.show(this, pId, SubMenuDialog.DialogDescricaoView.VENDA);
    }

    /**
     * Actions for device rows. Edit and view of an existing pedido download it first when online,
     * and otherwise open the local copy. Print and auxiliary print of an id above 0 also go
     * through the server download, which itself falls back to a local print when offline. Baixa
     * and cancellation act directly. Types not listed are ignored.
     */
    private SubMenuDialog.OnSubMenuClick OnSubMenuClickPedidoDispositivo =  new SubMenuDialog.OnSubMenuClick() {
        @Override
        public void SubMenuClick(SubMenuDialog.SubMenuTipo pTipo, long pId)
        {
            try
            {
                    switch (pTipo) {
                        case EDITAR:
                        case VISUALIZAR:
                            if(pId > 0 && FuncoesUteis.isConnectedToNetWork(PedidoVendaConsultaView.this))
                                carregarPedidoServidor(pTipo, pId);
                            else
                                carregarPedidoDispositivo(pTipo, pId);
                            break;

                        case ENVIAR_CLOUD:
                            enviarPedido((int)pId);
                            break;

                        case RECALCULAR:
                            atualizarPedido((int) pId);
                            break;

                        case EMAIL:
                            enviarPedidoPorEmail((int)pId);
                            break;

                        case IMPRIMIR:
                            if ( pId > 0) {
                                 carregarPedidoServidor(SubMenuDialog.SubMenuTipo.IMPRIMIR, pId);
                            } else {
                                imprimir((int)pId);
                            }
                            break;
                        case IMPRIMIR_DOC_AUXILIAR:
                            if ( pId > 0) {
                                carregarPedidoServidor(SubMenuDialog.SubMenuTipo.IMPRIMIR_DOC_AUXILIAR, pId);
                            } else {
                                imprimirDocAuxiliar((int)pId);
                            }
                            break;
                        case BAIXAR:
                            baixarPedido((int) pId);
                            break;
                        case CANCELAR_PEDIDO:
                            cancelarPedido((int) pId, PedidoCancelamento.Operacao.CANCELAR_PEDIDO);
                            break;
                        case CANCELAR_BAIXA:
                            cancelarPedido((int) pId, PedidoCancelamento.Operacao.CANCELAR_BAIXA);
                            break;
                    }
            } catch ( Exception erro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
            }
        }
    };


    /**
     * Actions for server rows. Every view, email, print and edit action first downloads the pedido
     * through carregarPedidoServidor; baixa and the two cancellations act on the id directly.
     * Types not listed are ignored.
     */
    private SubMenuDialog.OnSubMenuClick OnSubMenuClickPedidoServidor =  new SubMenuDialog.OnSubMenuClick()
    {
        @Override
        public void SubMenuClick(SubMenuDialog.SubMenuTipo pTipo, long pId)
        {
            try
            {
                switch (pTipo) {
                    case VISUALIZAR:
                        carregarPedidoServidor(pTipo, pId);
                        break;
                    case EMAIL:
                        carregarPedidoServidor(pTipo, pId);
                        break;

                    case IMPRIMIR:
                        carregarPedidoServidor(pTipo, pId);
                        break;

                    case IMPRIMIR_DOC_AUXILIAR:
                        carregarPedidoServidor(pTipo, pId);
                        break;


                    case BAIXAR:
                        baixarPedido((int) pId);
                        break;

                    case EDITAR:
                        carregarPedidoServidor(pTipo, pId);
                        break;

                    case CANCELAR_PEDIDO:
                        cancelarPedido((int) pId, PedidoCancelamento.Operacao.CANCELAR_PEDIDO);
                        break;
                    case CANCELAR_BAIXA:
                        cancelarPedido((int) pId, PedidoCancelamento.Operacao.CANCELAR_BAIXA);
                        break;
                }
            }catch ( Exception erro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
            }
        }
    };


    /**
     * The ficha item is hidden when the preferred server is SOMENTE_REMOTO, when the local IP is
     * blank, or when the local IP equals the remote one. For example, identical local and remote
     * IPs hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_pedido_venda, menu);
        MenuItem menuNroFicha = menu.findItem(R.id.menu_pedido_venda_ficha);
        if (
                Parametros.getInstace().getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO
                || FuncoesUteis.coalesce(Parametros.getInstace().getServidor_iplocal()).trim().equalsIgnoreCase("")
                || Parametros.getInstace().getServidor_iplocal().equalsIgnoreCase(Parametros.getInstace().getServidor_ip())
            ) {
             menuNroFicha.setVisible(false);
        }
        mMenu = menu;
        return true;
    }

    /**
     * Dispatches the three menu items and reports every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_pedido_venda_ficha:
                abrirNroFicha();
                break;

            case R.id.menu_pedido_venda_filtros:
                abrirFiltros();
                break;

            case R.id.menu_pedido_venda_limpar:
                atualizaPesquisa();
                break;
        }

        return true;
    }

    /**
     * Filter dialog callback. The dialog edits the shared mVendaConsulta, so re-running consultar
     * applies the new filters.
     */
    @Override
    public void onSetFiltro() {
        consultar();
    }

    /**
     * While the search action view is expanded, all three toolbar items are hidden.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        mMenu.findItem(R.id.menu_pedido_venda_limpar).setVisible(false);
        mMenu.findItem(R.id.menu_pedido_venda_filtros).setVisible(false);
        mMenu.findItem(R.id.menu_pedido_venda_ficha).setVisible(false);
        return true;
    }

    /**
     * Restores the items on collapse, using the same ficha visibility rule as onCreateOptionsMenu,
     * and re-queries.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        mMenu.findItem(R.id.menu_pedido_venda_limpar).setVisible(true);
        mMenu.findItem(R.id.menu_pedido_venda_filtros).setVisible(true);
        if (
                Parametros.getInstace().getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO
                        || FuncoesUteis.coalesce(Parametros.getInstace().getServidor_iplocal()).trim().equalsIgnoreCase("")
                        || Parametros.getInstace().getServidor_iplocal().equalsIgnoreCase(Parametros.getInstace().getServidor_ip())
                ) {
            mMenu.findItem(R.id.menu_pedido_venda_ficha).setVisible(false);
        } else {
            mMenu.findItem(R.id.menu_pedido_venda_ficha).setVisible(true);
        }
        consultar();
        return true;
    }

    /**
     * Colors the status strip of a card with the theme color that getIconColor returns for the
     * status.
     */
    private void atualizarStatusPedido(CardView pCardView, TiposComum.PedidoStatus pStatus){
        switch (pStatus) {

            case DIGITACAO:
                pCardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.DIGITACAO));
                break;

            case ABERTO:
                pCardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.ABERTO));
                break;

            case BAIXADO:
                pCardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.BAIXADO));
                break;

            case FATURADO:
                pCardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.FATURADO));
                break;

            case CANCELADO:
                pCardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.CANCELADO));
                break;
        }
    }

    /**
     * Resolves the theme attribute for the status color. getColor falls back to 0 when the
     * attribute is not defined, and recycle returns the TypedArray to the framework once the color
     * is read.
     */
    private int getIconColor(TiposComum.PedidoStatus pStatus){
        TypedArray typedArray = null;
        switch (pStatus) {
            case DIGITACAO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoStatusDigitacaoColor });
                break;

            case ABERTO:
                typedArray =  obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoStatusAbertoColor });
                break;

            case BAIXADO:
                typedArray =  obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoStatusBaixadoColor });
                break;

            case FATURADO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoStatusFaturadoColor });
                break;

            case CANCELADO:
                typedArray =  obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoStatusCanceladoColor });
                break;
        }
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    private void showImpressoras(ArrayList<String> pImpressoras, Integer pVias)
    {
    }

    /**
     * Wraps the inflated CardView; both adapters look up the child views by id on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public ViewHolder(CardView pCardView) {
            super(pCardView);
            mCardView = pCardView;
        }
    }

    /**
     * Adapter over mCursor for device results. Each bind moves the cursor to the position before
     * reading columns. A tap moves mVendaConsulta's cursor to the same position before opening the
     * submenu, which assumes the two cursors share row order.
     */
    public class PedidoVendaCursorAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_venda_item, parent, false);

            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Must come before every column read and before atualizarStatusEnvioReplicacao, which
            // also reads the current row.
            mCursor.moveToPosition(position);

            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvID)).setText(mCursor.getString(mCursor.getColumnIndex("_id")));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvCliente)).setText(mCursor.getString(mCursor.getColumnIndex("fantasia_cadastro")));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvDtEmissao)).setText(Formatadores.getInstance().formataDataSqliteStringToDate(mCursor.getString(mCursor.getColumnIndex("data"))));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvNroPedido)).setText(mCursor.getString(mCursor.getColumnIndex("nro_pedido")));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvValorTotal)).setText(Formatadores.getInstance().formataMoeda(mCursor.getFloat(mCursor.getColumnIndex("total_pedido")), Parametros.getInstace().getCasasDecimaisMask()));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvEmpresa)).setText(mCursor.getString(mCursor.getColumnIndex("fantasia_empresa")));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[mCursor.getInt(mCursor.getColumnIndex("origem"))].toString());

            atualizarStatusEnvioReplicacao(holder.mCardView);
            atualizarStatusPedido(holder.mCardView, TiposComum.PedidoStatus.values()[mCursor.getInt(mCursor.getColumnIndex("status"))]);

            holder.mCardView.findViewById(R.id.lyPedidoVendaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: after a tap accepted at 10000 ms, a tap at 11200 ms is ignored
                    // (1200 < 1500), while one at 11600 ms is accepted.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    mVendaConsulta.getCnsCursor().moveToPosition(position);
                    onClickPedidoLocal();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows while no cursor is installed.
            return (mCursor  == null)?0:mCursor.getCount();
        }
    }

    /**
     * Adapter over the server's string maps, whose keys are upper case. Date and total are shown
     * exactly as received, unlike the cursor adapter, which formats them. Every server row gets
     * the cloud icon, since these rows carry no replication state.
     */
    public class PedidoVendaArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_venda_item, parent, false);

            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final HashMap<String, String> registro = mConsultaServidorResult.get(position);

            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvID)).setText( registro.get("ID"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvCliente)).setText( registro.get("FANTASIA_CADASTRO"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvDtEmissao)).setText( registro.get("DATA"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvNroPedido)).setText( registro.get("NRO_PEDIDO"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvValorTotal)).setText( registro.get("TOTAL_PEDIDO"));
            ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvEmpresa)).setText( registro.get("FANTASIA_EMPRESA"));

            // Origem is range-checked: a value outside PedidoOrigem's ordinals leaves the text
            // empty instead of indexing past the enum.
            int origem = Integer.valueOf(registro.get("ORIGEM"));
            if (origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length)
                ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvOrigem)).setText( TiposPedido.PedidoOrigem.values()[origem].toString());
            else
                ((TextView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_tvOrigem)).setText("");

            ((ImageView)holder.mCardView.findViewById(R.id.PedidoVenda_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

            // The status is computed at bind time and captured by the click handler, so the
            // submenu uses the status as it was when the row was bound.
            final TiposComum.PedidoStatus status = TiposComum.PedidoStatus.values()[Integer.valueOf(registro.get("STATUS"))];
            atualizarStatusPedido(holder.mCardView, status);

            holder.mCardView.findViewById(R.id.lyPedidoVendaItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // The submenu receives the row's ID parsed from its string value, together
                    // with the captured status.
                    Integer Id = Integer.valueOf(registro.get("ID"));
                    Integer iEmpresa = Integer.valueOf(registro.get("FK_EMPRESA"));
                    int iFaturaPrazo = 0;
                    if (   registro.get("FK_FATURA_PRAZO") != null
                        && !registro.get("FK_FATURA_PRAZO").equals("")) {
                        iFaturaPrazo = Integer.valueOf(registro.get("FK_FATURA_PRAZO"));
                    }

                    Float total = FuncoesUteis.strToFloatDef(registro.get("TOTAL_PEDIDO"), 0.0F);
                    onClickPedidoServidor(status, Id);
                }
            });
        }

        @Override
        public int getItemCount() {
            // setConsulta installs this adapter only with a non-null list, so size() is read from
            // the installed result.
            return mConsultaServidorResult.size();
        }
    }
}
