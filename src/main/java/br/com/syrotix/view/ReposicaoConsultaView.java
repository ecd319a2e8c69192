/*
 * Lists Reposicao records from the cursor returned by a ReposicaoConsultaDB query, one card per
 * row in a RecyclerView: a single column on phones and two columns on tablets. The query object
 * mConsultaReposicao holds the filters and is shared with the filter dialog. It is saved across
 * recreation and reset by the clear action, and consulta reruns it, swapping a new adapter over
 * the fresh cursor. Tapping a card moves the shared cursor to that row and opens a sub-menu whose
 * options depend on the row's send status. From there the row can be opened in
 * ReposicaoCadastroView, deleted after confirmation, or sent through
 * ControleReplicacaoEnvioRegistro, with each of these last two ending in a new query. An intent
 * carrying cManutencaoCadastro and an id queries that single row and opens its menu directly.
 */
package br.com.syrotix.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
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
import br.com.syrotix.bd.produto.ReposicaoConsultaDB;
import br.com.syrotix.bd.produto.ReposicaoDB;
import br.com.syrotix.dialog.replicacao.ReposicaoFiltrosDialog;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;

public class ReposicaoConsultaView extends NavigationDrawerView implements View.OnClickListener, SubMenuDialog.OnSubMenuClick, FiltrosDialog.FiltrosDialogListener {

    /**
     * Key under which onSaveObjects stores the query object and onCreate pops it back after
     * recreation.
     */
    private static final String OBJECT_CONSULTA_REPOSICAO = "object_consulta_resposicao";

    /**
     * Extra that CarregarReposicao sets to true on intents to the edit screen; onNewIntent treats
     * its presence as a request to query one id and open its menu.
     */
    public static final String cManutencaoCadastro = "manutencao_cadastro";
    private FloatingActionButton btnNovo;
    private SubMenuDialog DialogSubMenu = new SubMenuDialog();
    /**
     * The same instance is handed to ReposicaoFiltrosDialog, so filters chosen there are already
     * in place when onSetFiltro reruns the query.
     */
    private ReposicaoConsultaDB mConsultaReposicao;

    private ControleReplicacaoEnvioRegistro ReplicadorEnvio;

    private ReposicaoAdapter mCursorAdapter;
    /**
     * Same Cursor object the adapter holds, so a move made by the adapter is what
     * selecionarReposicao and atualizarStatusEnvioReplicacao read.
     */
    private Cursor mCursor;
    /**
     * Company id from the last new intent's "empresa_id" extra, 0 when absent; limparResultado
     * applies it over the default only when nonzero.
     */
    public int mEmpresaConsulta = 0;
    private SubMenuDialog mSubMenuDialog;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the query object saved by onSaveObjects; when nothing comes back, a new one is
        // made with the default company filter.
        if (hasSavedInstance())
            mConsultaReposicao = (ReposicaoConsultaDB) popObject(OBJECT_CONSULTA_REPOSICAO);

        if (mConsultaReposicao == null) {
            mConsultaReposicao = new ReposicaoConsultaDB();
            setConsultaDefault();
        }

        iniciaComponentes();

        // One replication controller is created here and reused by every send, which is why
        // enviarReposicao clears its record lists first.
        ReplicadorEnvio = new ControleReplicacaoEnvioRegistro();

        mSubMenuDialog = new SubMenuDialog();

        // Base menu flags; selecionarReposicao overwrites editar, excluir and send for each row
        // before showing the menu.
        mSubMenuDialog.setCancelar(true);
        mSubMenuDialog.setImprimir(false);
        mSubMenuDialog.setImprimirDocAuxiliar(false);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);

        mSubMenuDialog.setOnSubMenuClick(this);

        // inicializa o RecyclerView
        if (!FuncoesUteis.isDispositivoTablet(this)) {
            RecyclerView ConsultaView_rvRegistros = findViewById(R.id.ConsultaView_rvRegistros);
            ConsultaView_rvRegistros.setLayoutManager(new LinearLayoutManager(this));
        } else {
            RecyclerView ConsultaView_rvRegistros = findViewById(R.id.ConsultaView_rvRegistros);
            ConsultaView_rvRegistros.setLayoutManager(new GridLayoutManager(this, 2));
        }

        // After recreation, the restored object's cursor is reused and false suppresses the
        // empty-result toast; a fresh start runs the query.
        if (hasSavedInstance())
            setConsulta(mConsultaReposicao.getCnsCursor(), false);
        else
            consulta();
    }


    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONSULTA_REPOSICAO, mConsultaReposicao);
    }

    private void iniciaComponentes() {
        // botão novo
        btnNovo = findViewById(R.id.ConsultaView_fabNovo);
        btnNovo.setOnClickListener(this);

        DialogSubMenu.setOnSubMenuClick(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_reposicao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_reposicao_filtros: {
                abrirFiltros();
                break;
            }
            case R.id.menu_reposicao_limpar: {
                limparResultado(true);
                break;
            }
        }
        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * Resets to the default filters and company, overrides the company with mEmpresaConsulta when
     * set, then reloads. Example: default company 1 and mEmpresaConsulta 3 query company 3.
     */
    private void limparResultado(boolean mostrarMensagem) {
        mConsultaReposicao.limpaFiltro();

        setConsultaDefault();

        if (mEmpresaConsulta != 0) {
            try {
                mConsultaReposicao.setEmpresaInteger(mEmpresaConsulta);
            } catch (Exception exception) {
                // The error is shown but the reload below still runs, using the default company.
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(exception), MensagemView.MensageTipo.ERRO);
            }
        }

        consulta();

        if (mostrarMensagem)
            Toast.makeText(this, R.string.LimpandoPesquisa, Toast.LENGTH_SHORT).show();
    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }

    /**
     * With true, showing is posted to the menu item's view so it runs after pending layout work;
     * with false it shows at once without animation.
     */
    private void abrirFiltros(boolean aguardarLayout) {
        final ReposicaoFiltrosDialog dialog = new ReposicaoFiltrosDialog(this, this, mConsultaReposicao, findViewById(R.id.menu_reposicao_filtros));
        if (aguardarLayout) {
            findViewById(R.id.menu_reposicao_filtros).post(new Runnable() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            // se o operador clicar no botão novo
            case R.id.ConsultaView_fabNovo: {
                Novo();
                break;
            }

            case R.id.ConsultaView_fabPesquisar: {
                consulta();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // função responsável por filtrar a lista de reposições
    @SuppressLint("LongLogTag")
    private void consulta() {
        try {
            // Consulta returns the cursor for the current filters. On an exception the list keeps
            // its previous adapter and the error is logged and shown.
            setConsulta(mConsultaReposicao.Consulta(), true);
        } catch (Exception e) // Se houver erro ao carregar a lista
        {
            Log.e("[CatalogoView]", "[createItemList]", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Detaches the old adapter before attaching a new one over the given cursor. A null cursor
     * leaves the list empty, with a toast only when mostrarMensagem is true.
     */
    private void setConsulta(Cursor consulta, boolean mostrarMensagem) {
        mCursor = consulta;

        RecyclerView ConsultaView_rvRegistros = findViewById(R.id.ConsultaView_rvRegistros);
        ConsultaView_rvRegistros.setAdapter(null);
        if (mCursor != null) {
            mCursorAdapter = new ReposicaoAdapter(mCursor);
            ConsultaView_rvRegistros.setAdapter(mCursorAdapter);
        } else {
            if (mostrarMensagem)
                Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
        }
    }

    private void Novo() {
        // Id 0 with the NOVO type tells the edit screen to start a blank record.
        CarregarReposicao(SubMenuDialog.SubMenuTipo.NOVO, 0);
    }

    @Override
    public void SubMenuClick(SubMenuDialog.SubMenuTipo subMenuTipo, final long pValor) {
        switch (subMenuTipo) {
            case EDITAR: {
                CarregarReposicao(subMenuTipo, pValor);
                break;
            }

            case VISUALIZAR: {
                CarregarReposicao(subMenuTipo, pValor);
                break;
            }

            case EXCLUIR: {
                // Deletion runs only from the confirm button; null is passed as the other button's
                // listener.
                FuncoesUteis.Confirmacao(R.string.excluir_reposicao, R.string.excluir_reposicao_confirmacao, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExcluirReposicao((int) pValor);
                    }
                }, null);
                break;
            }

            case ENVIAR_CLOUD: {
                enviarReposicao((int) pValor);
                break;
            }
        }
    }

    /**
     * The list cursor is closed and the list let go of it before replication, so every outcome
     * queries the list again. An empty result shows the same error as OnErro.
     */
    private void enviarReposicao(int id) {
        if (mConsultaReposicao.getCnsCursor() != null)
            mConsultaReposicao.getCnsCursor().close();
        setConsulta(null, false);

        // Empties record lists left from any earlier send before BuscaReposicao loads this id.
        ReplicadorEnvio.clearRegistros();
        ReplicadorEnvio.clearRegistrosRecalculo();
        ReplicadorEnvio.BuscaReposicao(id);
        // The callback is set before execute so either outcome can reload the list that was just
        // detached.
        ReplicadorEnvio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // An empty result list counts as a failed send even though OnSucesso was called.
                if (ReplicadorEnvio.getResultado().size() > 0) {
                    consulta();
                } else {
                    consulta();
                    MensagemView.show(ReposicaoConsultaView.this, getText(R.string.ErroEnviarReposicao).toString(), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pErro) {
                consulta();
                MensagemView.show(ReposicaoConsultaView.this, getText(R.string.ErroEnviarReposicao).toString(), MensagemView.MensageTipo.ERRO);
            }
        });
        ReplicadorEnvio.execute(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Overwritten by every new intent, falling back to 0 when the extra is missing.
        mEmpresaConsulta = intent.getIntExtra("empresa_id",0);

        // se contem o parâmetro recuperar a reposição informada e abrir o menu de opções
        if (intent.hasExtra(ReposicaoConsultaView.cManutencaoCadastro)) {
            if (mConsultaReposicao.getCnsCursor() != null)
                mConsultaReposicao.getCnsCursor().close();

            if (intent != null) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    // Bundle.getInt returns 0 for a missing "id", so an intent without one skips
                    // the lookup below.
                    Integer idReposicao = extras.getInt("id");

                    if (idReposicao != 0) {
                        try {
                            // The id filter narrows this single query to the requested row,
                            // together with the intent's company.
                            mConsultaReposicao.setId(idReposicao);
                            mConsultaReposicao.setEmpresaInteger(mEmpresaConsulta);

                            try {
                                consulta();
                            } finally {
                                // Cleared in finally so later queries are not stuck on one row.
                                mConsultaReposicao.setId(null);
                            }

                            // Reads mCursor at its current position, so it relies on the cursor
                            // just queried for this id.
                            selecionarReposicao();
                        } catch (Exception ex) {
                            MensagemView.show(ReposicaoConsultaView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                    }
                }
            }
        }
    }

    // responsável por excluir uma reposição
    public void ExcluirReposicao(Integer pId) {
        // After deleting, filters reset and the list reloads without the clear toast; on failure
        // only the message is shown and the list is left as it was.
        try {
            ReposicaoDB.getInstance().Delete(pId);

            limparResultado(false);
        } catch (Exception e) {
            MensagemView.show(ReposicaoConsultaView.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * The menu type goes as its ordinal under "operacao", so the receiving screen must map it back
     * with the same SubMenuTipo order; the long id is narrowed to int.
     */
    public void CarregarReposicao(SubMenuDialog.SubMenuTipo tipo, long pId) {
        Intent intent = new Intent(ReposicaoConsultaView.this, ReposicaoCadastroView.class);
        intent.putExtra("id", (int) pId);
        intent.putExtra("operacao", tipo.ordinal());
        intent.putExtra(cManutencaoCadastro, true);
        startActivity(intent);
    }

    private void setConsultaDefault() {
        try {
            // Failure to read the company is only logged, leaving the query's company as it was.
            mConsultaReposicao.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        } catch (Exception pException) {
            Log.d("ReposicaoConsultaView", "setConsultaDefault");
        }
    }

    /**
     * Filter dialog callback. The dialog was given mConsultaReposicao, so its filters are already
     * set when this runs.
     */
    @Override
    public void onSetFiltro() {
        consulta();
    }

    // alterar icone retornado no envio para o WS
    private void atualizarStatusEnvioReplicacao(View pRowView) {
        ImageView Reposicao_Pedido_ReplicacaoEnvio;
        // The "reposicaoenvio" column holds a ReposicaoEnvio ordinal; a value outside the enum's
        // range throws ArrayIndexOutOfBoundsException. mCursor is already on this row because
        // onBindViewHolder moved the shared cursor.
        switch (ReposicaoConsultaDB.ReposicaoEnvio.values()[mCursor.getInt(mCursor.getColumnIndex("reposicaoenvio"))]) {
            case DADOS_PENDENTE:
            case REPOSICAO_ITEM_PENDENTE:
            case REPOSICAO_PENDENTE:
                Reposicao_Pedido_ReplicacaoEnvio = pRowView.findViewById(R.id.Reposicao_Pedido_ReplicacaoEnvio);

                if (Reposicao_Pedido_ReplicacaoEnvio != null)
                    ((ViewGroup) pRowView).removeView(Reposicao_Pedido_ReplicacaoEnvio);

                Reposicao_Pedido_ReplicacaoEnvio.setImageResource(R.drawable.ic_replicacao_pendente);
                break;

            case ENVIADO:
                Reposicao_Pedido_ReplicacaoEnvio = pRowView.findViewById(R.id.Reposicao_Pedido_ReplicacaoEnvio);

                if (Reposicao_Pedido_ReplicacaoEnvio != null)
                    ((ViewGroup) pRowView).removeView(Reposicao_Pedido_ReplicacaoEnvio);

                Reposicao_Pedido_ReplicacaoEnvio.setImageResource(R.drawable.ic_replicacao_enviado);
                break;
        }

    }

    /**
     * Acts on the row at mCursor's current position. Pending rows can be edited, deleted and sent.
     * Incomplete or failed rows can only be sent. Rows sent successfully offer none of these.
     */
    private void selecionarReposicao() {
        switch (ReposicaoConsultaDB.ReposicaoEnvio.values()[mCursor.getInt(mCursor.getColumnIndex("reposicaoenvio"))]) {
            case REPOSICAO_ITEM_PENDENTE: {
                mSubMenuDialog.setEditar(false);
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            }
            case DADOS_PENDENTE: {
                mSubMenuDialog.setEditar(false);
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            }
            case REPOSICAO_PENDENTE: {
                mSubMenuDialog.setEditar(true);
                mSubMenuDialog.setExcluir(true);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            }
            case ENVIADO: {
                mSubMenuDialog.setEditar(false);
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(false);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(false);
                mSubMenuDialog.setImprimirDocAuxiliar(false);
                break;
            }
        }

        // The row's "_id" becomes the value that SubMenuClick receives as pValor.
        mSubMenuDialog.show(this, mCursor.getInt(mCursor.getColumnIndex("_id")), SubMenuDialog.DialogDescricaoView.REPOSICAO);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_recycler_view;
    }

    /**
     * Builds one card per cursor row. Its cursor is the activity's mCursor, so every
     * moveToPosition here also moves the row that the activity methods read.
     */
    public class ReposicaoAdapter extends RecyclerView.Adapter<ReposicaoAdapter.ViewHolder> {
        private Cursor mCursor;

        public ReposicaoAdapter(Cursor pCursor) {
            mCursor = pCursor;
        }

        @Override
        public ReposicaoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.reposicao_item, parent, false);
            return new ViewHolder((CardView) view);
        }

        @Override
        public void onBindViewHolder(ReposicaoAdapter.ViewHolder holder, final int position) {
            // Positions the shared cursor on this row before any column is read, including by
            // atualizarStatusEnvioReplicacao.
            mCursor.moveToPosition(position);

            TextView Reposicao_Pedido_tvID = holder.mLinearLayout.findViewById(R.id.Reposicao_Pedido_tvID);
            Reposicao_Pedido_tvID.setText(mCursor.getString(mCursor.getColumnIndex("_id")));

            TextView Reposicao_Pedido_tvCliente = holder.mLinearLayout.findViewById(R.id.Reposicao_Pedido_tvCliente);
            Reposicao_Pedido_tvCliente.setText(mCursor.getString(mCursor.getColumnIndex("solicitador")));

            TextView Reposicao_Pedido_tvDtEmissao = holder.mLinearLayout.findViewById(R.id.Reposicao_Pedido_tvDtEmissao);
            // "data_hora" is stored in SQLite's date text form and converted for display.
            Reposicao_Pedido_tvDtEmissao.setText(Formatadores.getInstance().formataDataSqliteStringToDate(mCursor.getString(mCursor.getColumnIndex("data_hora"))));

            TextView Reposicao_Pedido_tvEmpresa = holder.mLinearLayout.findViewById(R.id.Reposicao_Pedido_tvEmpresa);
            Reposicao_Pedido_tvEmpresa.setText(mCursor.getString(mCursor.getColumnIndex("fantasia_empresa")));

            atualizarStatusEnvioReplicacao(holder.mLinearLayout);

            // "status" holds a ReposicaoStatus ordinal; only AGUARDANDO and REPOSTO are given a
            // strip color.
            switch (Reposicao.ReposicaoStatus.values()[mCursor.getInt(mCursor.getColumnIndex("status"))]) {
                case AGUARDANDO:
                    holder.mLinearLayout.findViewById(R.id.lyrReposicaoStatus).setBackgroundColor(getIconColor(Reposicao.ReposicaoStatus.AGUARDANDO));
                    break;
                case REPOSTO:
                    holder.mLinearLayout.findViewById(R.id.lyrReposicaoStatus).setBackgroundColor(getIconColor(Reposicao.ReposicaoStatus.REPOSTO));
                    break;
            }


            holder.mLinearLayout.findViewById(R.id.lyReposicaoItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Binding other rows moves the shared cursor, so the click moves it back to
                    // the position captured at bind time before reading the row.
                    mCursor.moveToPosition(position);
                    selecionarReposicao();
                }
            });
        }

        /**
         * Resolves the status color from a theme attribute, defaulting to 0 when the attribute
         * gives none; the TypedArray is recycled after use.
         */
        private int getIconColor(Reposicao.ReposicaoStatus pStatus) {
            TypedArray ta = null;

            switch (pStatus) {
                case AGUARDANDO:
                    ta = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusAbertoColor});
                    break;
                case REPOSTO:
                    ta = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusFaturadoColor});
                    break;
            }

            int Color = ta.getColor(0, 0);
            ta.recycle();
            return Color;
        }

        @Override
        public int getItemCount() {
            // One card per cursor row.
            return mCursor.getCount();
        }

        /**
         * Only view type 0 is used; as a side effect it moves an open cursor to the requested
         * position.
         */
        public int getItemViewType(int position) {
            if (!mCursor.isClosed()) {
                mCursor.moveToPosition(position);
            }
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the inflated reposicao_item card, which the adapter searches for each child
             * view.
             */
            public CardView mLinearLayout;

            public ViewHolder(CardView v) {
                super(v);

                this.mLinearLayout = v;
            }
        }
    }
}
