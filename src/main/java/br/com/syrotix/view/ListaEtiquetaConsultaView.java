/*
 * Shows the product lists of one kind (labels, stock counts or mobile purchase lists) in a
 * RecyclerView that reads straight from a database cursor, and the subclass picks the kind through
 * onGetTipo. A ProdutoListaConsultaDB holds the query filters: consulta sets the type and runs the
 * query, and setConsulta puts a new adapter over the cursor it returns. Tapping a row moves the
 * shared cursor to that row and opens a submenu whose options depend on the row's send status. The
 * chosen action opens the matching edit screen, deletes after confirmation, or sends the list
 * through a replication controller and then runs the query again. The filter object is saved and
 * restored when the activity is recreated, so the same results come back.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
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
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ProdutoListaConsultaDB;
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.dialog.replicacao.ListaImpressaoFiltrosDialog;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;

/**
 * Subclasses supply only the list kind through onGetTipo, and the title, row layout, edit screen,
 * query type and submenu wording are all derived from it.
 */
public abstract class ListaEtiquetaConsultaView extends NavigationDrawerView implements View.OnClickListener, SubMenuDialog.OnSubMenuClick, FiltrosDialog.FiltrosDialogListener, MenuItemCompat.OnActionExpandListener {

    /**
     * Extra set to true on every intent sent to the edit screens, and onNewIntent acts only on
     * incoming intents that carry it.
     */
    public static final String cManutencaoCadastro = "manutencao_cadastro";

    /**
     * Key under which onSaveObjects stores the filter object and onCreate reads it back.
     */
    private static final String OBJECT_CONSULTA_LISTA = "object_consulta_lista";
    /**
     * Current results, shared by the adapter, the status icon and the submenu; each reads whatever
     * row the cursor is on, so callers move it to the right position first.
     */
    private Cursor mCursor;
    private ProdutoListaConsultaDB mConsultaLista;
    private FloatingActionButton btnNovo;
    private SubMenuDialog mSubMenuDialog;
    /**
     * Company id taken from the last matching intent in onNewIntent; zero means none was given,
     * and limparResultado then keeps the default company from the parameters.
     */
    private int mEmpresaConsulta;
    private Menu mMenu;
    private ListaImpressaoAdapter mCursorAdapter;
    /**
     * One replication controller is reused for every send, which is why enviarProdutoLista clears
     * its registers before each use.
     */
    private ControleReplicacaoEnvioRegistro EnvioRegistro;
    private SubMenuDialog DialogSubMenu = new SubMenuDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the filter object must exist before the query runs, and
        // iniciaComponents must set the layout manager before setConsulta attaches an adapter.
        super.onCreate(savedInstanceState);

        if (hasSavedInstance())
            mConsultaLista = (ProdutoListaConsultaDB) popObject(OBJECT_CONSULTA_LISTA);

        // Covers both a first start and a restore where nothing was stored under the key, and in
        // both cases the default company is applied.
        if (mConsultaLista == null) {
            mConsultaLista = new ProdutoListaConsultaDB();
            setConsultaDefault();
        }

        EnvioRegistro = new ControleReplicacaoEnvioRegistro();
        iniciaComponents();
        setProdutoListaTipo();
        // On restore the cursor from getCnsCursor is shown with no "no records" toast; on a first
        // start a fresh query runs.
        if (hasSavedInstance())
            setConsulta(mConsultaLista.getCnsCursor(), false);
        else
            consulta();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONSULTA_LISTA, mConsultaLista);
    }

    private void iniciaComponents() {

        btnNovo = findViewById(R.id.ConsultaView_fabNovo);
        btnNovo.setOnClickListener(this);

        // Phones get a single-column list and tablets a two-column grid over the same adapter.
        if (!FuncoesUteis.isDispositivoTablet(this))
            ((RecyclerView) findViewById(R.id.ConsultaView_rvRegistros)).setLayoutManager(new LinearLayoutManager(this));
        else
            ((RecyclerView) findViewById(R.id.ConsultaView_rvRegistros)).setLayoutManager(new GridLayoutManager(this, 2));

        // The row submenu starts with cancel, edit and view enabled, and selecionarLista adjusts
        // the other options for each row before showing it.
        mSubMenuDialog = new SubMenuDialog();
        mSubMenuDialog.setCancelar(true);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);
        mSubMenuDialog.setOnSubMenuClick(this);
        DialogSubMenu.setOnSubMenuClick(this);
    }

    private void setProdutoListaTipo() {
        // A kind not listed leaves the title as it is, and consulta sets the title again on every
        // query anyway.
        switch (onGetTipo()) {
            case ETIQUETA:
                setTitle(R.string.ListaImp);
                break;
            case BALANCO:
                setTitle(R.string.Balanco);
                break;
            case LISTACOMPRAMOBILE:
                setTitle(R.string.CompraInteligente);
                break;
        }
    }

    public abstract ProdutoLista.ProdutoListaTipo onGetTipo();

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_recycler_view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_produto_lista_view, menu);

        // mMenu is stored only for label and mobile purchase lists, and the expand and collapse
        // handlers below read it.
        if ((onGetTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA) || (onGetTipo() == ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE)) {
            mMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // While the action view is expanded, the clear and filter items are hidden; collapsing
        // shows them again and runs the query so the list matches the current filters.
        mMenu.findItem(R.id.menu_produto_lista_limpar).setVisible(false);
        mMenu.findItem(R.id.menu_produto_lista_filtros).setVisible(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        mMenu.findItem(R.id.menu_produto_lista_limpar).setVisible(true);
        mMenu.findItem(R.id.menu_produto_lista_filtros).setVisible(true);
        consulta();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // True is returned for every item, including ids not handled here.
        switch (id) {
            case R.id.menu_produto_lista_filtros:
                abrirFiltros();
                break;
            case R.id.menu_produto_lista_limpar:
                limparResultado(true);
                break;
        }
        return true;
    }

    private void limparResultado(boolean pMostrarMensagem) {

        // Resets the filters to their defaults, then puts back mEmpresaConsulta if one was
        // received, so a company taken from onNewIntent survives a clear. For example, after an
        // intent with empresa_id 3, clearing still queries company 3 and not the parameters'
        // company.
        mConsultaLista.limpaFiltro();
        setConsultaDefault();

        // Verificar a empresa
        if (mEmpresaConsulta != 0) {
            try {
                mConsultaLista.setEmpresaInteger(mEmpresaConsulta);
            } catch (Exception e) {
                MensagemView.show(this,
                        FuncoesUteis.getExceptionMessage(e),
                        MensagemView.MensageTipo.ERRO);
            }
        }

        consulta();
        // Only the manual clear from the menu passes true; after a delete the list is rebuilt
        // without the toast.
        if (pMostrarMensagem)
            Toast.makeText(this, R.string.LimpandoPesquisa, Toast.LENGTH_SHORT).show();
    }

    private void setConsultaDefault() {
        // The default filter is the company from the global parameters; a failure is only logged,
        // and the filter keeps whatever company it already had.
        try {
            mConsultaLista.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        } catch (Exception e) {
            Log.d("PedidoVendaConsultaView", "setConsultaDefault");
        }
    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }

    private void abrirFiltros(boolean animation) {
        // The dialog receives the filter object itself, so its changes apply directly to the next
        // consulta, and the last argument tells it whether this screen is the stock-count
        // subclass.
        final ListaImpressaoFiltrosDialog dialog =
                new ListaImpressaoFiltrosDialog(
                        this,
                        this,
                        mConsultaLista,
                        findViewById(R.id.menu_produto_lista_filtros),
                        this instanceof ProdutoListaBalancoConsultaView);

        // With animation the show call is queued on the filter item's view to run on a later
        // main-thread pass; without it the dialog opens at once with animation turned off.
        if (animation)
            findViewById(R.id.menu_produto_lista_filtros).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        else {
            dialog.setAnimationOnShow(animation);
            dialog.show();
        }
    }

    @Override
    public void SubMenuClick(final SubMenuDialog.SubMenuTipo tipo, final long pValor) {

        // pValor is the row's _id that selecionarLista passed to the submenu, narrowed to int for
        // delete, send and the edit screens.
        switch (tipo) {
            case EDITAR:
                CarregarProdutoLista(tipo, pValor);
                break;
            case VISUALIZAR:
                CarregarProdutoLista(tipo, pValor);
                break;
            case EXCLUIR:
                // The delete runs only after the user confirms, and passing null for the other
                // button means declining does nothing.
                FuncoesUteis.Confirmacao(R.string.Excluir, R.string.TemCertezaQueDesejaExcluir,
                        this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExcluirProdutoLista((int) pValor);
                            }
                        }, null);
                break;
            case ENVIAR_CLOUD:
                enviarProdutoLista((int) pValor);
                break;
        }
    }

    private void enviarProdutoLista(final int pId){
        // Both registers are cleared so that only this one list, loaded by BuscaProdutoLista, is
        // sent.
        EnvioRegistro.clearRegistros();
        EnvioRegistro.clearRegistrosRecalculo();
        EnvioRegistro.BuscaProdutoLista(pId);
        EnvioRegistro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // An empty result after a reported success is still treated as a failure: the
                    // list is queried again and the error is shown through the thrown exception.
                    if (EnvioRegistro.getResultado().size() > 0) {
                        consulta();
                    } else {
                        consulta();
                        throw new Exception(getString(R.string.ErroEnviarListaProduto));
                    }
                } catch (Exception e) {
                    MensagemView.show(ListaEtiquetaConsultaView.this,
                            FuncoesUteis.getExceptionMessage(e),
                            MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                // The query runs again on both success and error, so the status icons show the
                // row's latest send state.
                consulta();
                MensagemView.show(ListaEtiquetaConsultaView.this,
                        getString(R.string.ErroEnviarListaProduto),
                        MensagemView.MensageTipo.ERRO);
            }
        });
        EnvioRegistro.execute(this);

    }

    private void ExcluirProdutoLista(int pId) {
        try {
            // After a successful delete the filters are reset quietly and the list is rebuilt from
            // the defaults; a failure shows the exception message and leaves the list as it was.
            ProdutoListaDB.getInstance().Delete(pId);
            limparResultado(false);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private void CarregarProdutoLista(SubMenuDialog.SubMenuTipo tipo, long pValor) {
        Intent i = null;

        // The edit screen is chosen by kind: mobile purchase lists have their own screen, labels
        // have another, and any other kind opens the stock-count screen.
        if (onGetTipo() == ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE)
            i = new Intent(this, ProdutoListaCompraInteligenteCadastroView.class);
        else
            i = new Intent(this, onGetTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA ? ProdutoListaEtiquetaCadastroView.class
                    : ProdutoListaBalancoCadastroView.class);

        i.putExtra("id", (int) pValor);
        // The screen gets the submenu action as its ordinal, along with the id (zero for a new
        // list) and the cManutencaoCadastro flag.
        i.putExtra("operacao", tipo.ordinal());
        i.putExtra(cManutencaoCadastro, true);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {

        // The new button opens an empty edit screen and the search id runs the query again.
        switch (view.getId()) {
            case R.id.ConsultaView_fabNovo:
                Novo();
                break;
            case R.id.ConsultaView_fabPesquisar:
                consulta();
                break;
        }
    }

    private void atualizarStatusEnvioReplicacao(View v) {
        // The produtolistaenvio column stores the ordinal of a ProdutoListaEnvio constant, so the
        // stored number indexes values() directly; for example, a stored 0 maps to the first
        // declared constant. The three pending states share one icon and ENVIADO has another.
        switch (ProdutoListaConsultaDB.ProdutoListaEnvio.values()[mCursor.getInt(mCursor.getColumnIndex("produtolistaenvio"))]) {
            case PRODUTO_LISTA_PENDENTE:
            case PRODUTO_LISTA_ITEM_PENDENTE:
            case DADOS_PENDENTE:
                ImageView IconeNaoEnviado = v.findViewById(R.id.ListaImpressao_Pedido_ReplicacaoEnvio);
                if (IconeNaoEnviado != null)
                    ((ViewGroup) v).removeView(IconeNaoEnviado);
                IconeNaoEnviado.setImageResource(R.drawable.ic_replicacao_pendente);
                break;
            case ENVIADO:
                ImageView IconeEnviado = v.findViewById(R.id.ListaImpressao_Pedido_ReplicacaoEnvio);
                if (IconeEnviado != null)
                    ((ViewGroup) v).removeView(IconeEnviado);
                IconeEnviado.setImageResource(R.drawable.ic_replicacao_enviado);
                break;
        }
    }

    private void consulta() {
        try {
            // The title and the query type are set again before every query, and the nested
            // ternaries map the three kinds onto themselves, so any kind other than BALANCO or
            // ETIQUETA queries as LISTACOMPRAMOBILE.
            setTitle(onGetTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA ? R.string.ListaImp : onGetTipo() == ProdutoLista.ProdutoListaTipo.BALANCO ? R.string.Balanco : R.string.CompraInteligente);
            mConsultaLista.setTipo(onGetTipo() == ProdutoLista.ProdutoListaTipo.BALANCO ? ProdutoLista.ProdutoListaTipo.BALANCO : onGetTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA ? ProdutoLista.ProdutoListaTipo.ETIQUETA : ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE);
            setConsulta(mConsultaLista.Consulta(), true);
        } catch (Exception e) {
            // If the query fails, the error is shown and the previous cursor and adapter stay as
            // they were.
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void setConsulta(Cursor pCursor, boolean pMensagemRegistroNaoEncontrado) {
        // The adapter keeps no data of its own and reads mCursor directly, so a new adapter is
        // attached each time the cursor changes, and the old one is detached first. A null cursor
        // leaves the list empty and shows the toast only when the caller asks for it.
        mCursor = pCursor;
        RecyclerView rv = findViewById(R.id.ConsultaView_rvRegistros);
        rv.setAdapter(null);
        if (mCursor != null) {
            mCursorAdapter = new ListaImpressaoAdapter();
            rv.setAdapter(mCursorAdapter);
        } else if (pMensagemRegistroNaoEncontrado) {
            Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Acts only on intents carrying cManutencaoCadastro: it stores the company for later
        // clears, runs the query for that one id and company, then opens the submenu for that
        // record.
        if (intent.hasExtra(cManutencaoCadastro)) {

            mEmpresaConsulta = intent.getIntExtra("empresa_id", 0);

            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    // A missing "id" extra comes back as 0, which is taken to mean there is no
                    // record to open.
                    Integer pId = Integer.valueOf(bundle.getInt("id"));
                    if (pId != 0) {

                        try {

                            mConsultaLista.setId(pId);
                            mConsultaLista.setEmpresaInteger(mEmpresaConsulta);

                            try{
                                consulta();
                            }
                            finally{
                                // Clearing the id in finally means later queries list every record
                                // again, even if this one fails.
                                mConsultaLista.setId(null);
                            }

                            // The submenu reads mCursor wherever it currently points, and the
                            // query above has just replaced it with the one-record result.
                            selecionarLista();

                        } catch (Exception e) {
                            MensagemView.show(this,
                                    e.getMessage(),
                                    MensagemView.MensageTipo.ERRO);
                        }
                    }
                }
            }
        }
    }

    private void selecionarLista(){

        // Same ordinal mapping as the status icon. Expects mCursor to be positioned on the chosen
        // row. Only PRODUTO_LISTA_PENDENTE allows editing and deleting; every state except ENVIADO
        // allows sending. Viewing and cancel stay as set in iniciaComponents.
        switch (ProdutoListaConsultaDB.ProdutoListaEnvio.values()[mCursor.getInt(mCursor.getColumnIndex("produtolistaenvio"))]) {
            case PRODUTO_LISTA_ITEM_PENDENTE:
                mSubMenuDialog.setEditar(false);
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            case PRODUTO_LISTA_PENDENTE:
                mSubMenuDialog.setEditar(true);
                mSubMenuDialog.setExcluir(true);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            case DADOS_PENDENTE:
                mSubMenuDialog.setEditar(false);
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            case ENVIADO:
                mSubMenuDialog.setEditar(false);
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(false);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
        }

        // The submenu is shown for the row's _id, which comes back as pValor in SubMenuClick.
        mSubMenuDialog.show(
                this,
                mCursor.getInt(mCursor.getColumnIndex("_id")),
                getDescricaoDialogTipo());
    }

    /**
     * Maps the list kind to the submenu's description style; null is returned only for a kind
     * outside the three handled here.
     */
    private SubMenuDialog.DialogDescricaoView getDescricaoDialogTipo(){
        switch (onGetTipo()){

            case ETIQUETA:
                return SubMenuDialog.DialogDescricaoView.LISTA_IMPRESSAO;

            case BALANCO:
                return SubMenuDialog.DialogDescricaoView.BALANCO;

            case LISTACOMPRAMOBILE:
                return SubMenuDialog.DialogDescricaoView.COMPRA_INTELIGENTE;
        }

        return null;
    }

    private void Novo() {
        CarregarProdutoLista(SubMenuDialog.SubMenuTipo.NOVO, 0);
    }

    @Override
    public void onSetFiltro() {
        consulta();
    }

    /**
     * Holds no rows of its own: every call reads the enclosing activity's mCursor, so the count
     * and the content follow whichever cursor setConsulta last installed.
     */
    public class ListaImpressaoAdapter extends RecyclerView.Adapter<ListaImpressaoAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public CardView mLinearLayout;
            public ViewHolder(CardView v) {
                super(v);
                mLinearLayout = v;
            }
        }

        public ListaImpressaoAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stock counts use their own row layout and the other kinds share one, which is why
            // onBindViewHolder skips the description field for stock counts.
            if (onGetTipo() == ProdutoLista.ProdutoListaTipo.BALANCO) {
                return new ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.balanco_item, parent, false));
            } else {
                return new ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_impressao_item, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Posiciona o cursor; existe um único tipo de item
            mCursor.moveToPosition(position);
            return 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder v, final int position) {

            // The cursor is shared across all rows, so it is moved to this position before any
            // column is read.
            mCursor.moveToPosition(position);

            ((TextView) v.mLinearLayout.findViewById(R.id.ListaImpressao_Pedido_tvID)).setText(mCursor.getString(mCursor.getColumnIndex("_id")));

            if (onGetTipo() != ProdutoLista.ProdutoListaTipo.BALANCO) {
                ((TextView) v.mLinearLayout.findViewById(R.id.ListaImpressao_Pedido_tvCliente)).setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
            }

            ((TextView) v.mLinearLayout.findViewById(R.id.ListaImpressao_Pedido_tvDtEmissao)).setText(Formatadores.getInstance().formataDataSqliteStringToDate(mCursor.getString(mCursor.getColumnIndex("data_hora"))));
            ((TextView) v.mLinearLayout.findViewById(R.id.ListaImpressao_Pedido_tvEmpresa)).setText(mCursor.getString(mCursor.getColumnIndex("empresa_fantasia")));

            atualizarStatusEnvioReplicacao(v.mLinearLayout);

            // Every row's status strip gets the same theme colour, whatever its send state.
            v.mLinearLayout.findViewById(R.id.lyrListaImpressaoStatus).setBackgroundColor(getIconColor());

            // The listener keeps the position from bind time and moves the cursor back to it on a
            // tap, because other binds may have moved the shared cursor since.
            v.mLinearLayout.findViewById(R.id.lyListaImpressaoItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCursor.moveToPosition(position);
                    selecionarLista();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count is the cursor's row count; setConsulta attaches this adapter only
            // when the cursor is not null.
            return mCursor.getCount();
        }

    }

    private int getIconColor() {
        // A new TypedValue has data 0, so the attribute is looked up in the activity's theme only.
        // getColor falls back to 0 (transparent) when the attribute is missing, and recycle
        // returns the array once the colour has been read.
        TypedArray ta = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusAbertoColor});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
