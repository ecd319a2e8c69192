/*
 * Edits one stock replenishment: onCreate restores the replenishment, its operation and the return
 * flag after recreation, or loads them once from the starting intent. The products are added by
 * typed code or by camera capture, and both paths go through adicionarProduto, which adds to the
 * quantity of a product already listed instead of repeating it. atualizarTela redraws the header
 * and the item list from mReposicao after each change, and gravarReposicao saves through
 * ReposicaoDB and returns to the caller. isEnabled, which is true for NOVO and EDITAR only,
 * decides whether typing, removal, saving and the back confirmation are available.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderReposicaoParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.ReposicaoBarcodeCaptureActivity;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.bd.produto.ReposicaoDB;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;

import futura.android.application.br.ExceptionRes;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Cadastro de uma reposição: cabeçalho (empresa, solicitante, data e status, preenchidos na
 * inclusão) e os produtos, incluídos por código digitado ou pela câmera
 * (ReposicaoBarcodeCaptureActivity). Aberto pela ReposicaoConsultaView com "id", "operacao"
 * (ordinal de SubMenuTipo) e "manutencao_cadastro"; ao gravar volta para ela com "id",
 * "empresa_id" e "manutencao_cadastro".
 */
public class ReposicaoCadastroView extends NavigationDrawerView implements View.OnClickListener, VendaBarcodeCaptureActivity.OnArrayCaptureListener {

    /**
     * These three keys save together the state that the starting intent cannot provide again.
     */
    private static final String OBJECT_REPOSICAO = "object_reposicao";
    private static final String OBJECT_OPERACAO = "object_operacao";
    private static final String OBJECT_MANUTENCAO = "object_manutencao";

    private Reposicao mReposicao;
    private SubMenuDialog.SubMenuTipo mOperacao;
    // a leitura da câmera reabre a tela com um intent sem extras: o pedido de retorno fica guardado
    private Boolean mManutencaoCadastro;
    private ItensAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reposicao_cadastro_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three values are restored together; when a replenishment comes back, the starting
        // intent is not read again.
        if (hasSavedInstance()) {
            mReposicao = (Reposicao) popObject(OBJECT_REPOSICAO);
            mOperacao = (SubMenuDialog.SubMenuTipo) popObject(OBJECT_OPERACAO);
            mManutencaoCadastro = (Boolean) popObject(OBJECT_MANUTENCAO);
        }

        if (mReposicao == null) {
            mReposicao = new Reposicao();
            // A missing "operacao" opens the record read-only, and the value must be a valid
            // SubMenuTipo ordinal.
            mOperacao = SubMenuDialog.SubMenuTipo.values()[getStartingIntent().getIntExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())];
            // Only the presence of the extra counts, not its value.
            mManutencaoCadastro = getStartingIntent().hasExtra(ReposicaoConsultaView.cManutencaoCadastro);
            carregarReposicao(getStartingIntent().getIntExtra("id", 0));
        }

        setTitle(R.string.listas_reposicao);
        iniciaComponentes();
        atualizarTela();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_REPOSICAO, mReposicao);
        putObject(OBJECT_OPERACAO, mOperacao);
        putObject(OBJECT_MANUTENCAO, mManutencaoCadastro);
    }

    private void carregarReposicao(int id) {
        try {
            // NOVO starts a blank record, while EDITAR and VISUALIZAR load one by id; only the two
            // editable operations put the owner into EDICAO status.
            switch (mOperacao) {
                case NOVO:
                    mReposicao.Novo();
                    getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                    break;
                case EDITAR:
                    ReposicaoDB.getInstance().getReposicao(id, mReposicao);
                    getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                    break;
                case VISUALIZAR:
                    ReposicaoDB.getInstance().getReposicao(id, mReposicao);
                    break;
                default:
                    // Any other operation falls back to read-only and shows an error.
                    mOperacao = SubMenuDialog.SubMenuTipo.VISUALIZAR;
                    MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensagemView.MensageTipo.ERRO);
            }
        } catch (Exception e) {
            // A load error is only shown, and the screen opens with whatever mReposicao holds.
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    private boolean isEnabled() {
        return mOperacao == SubMenuDialog.SubMenuTipo.NOVO || mOperacao == SubMenuDialog.SubMenuTipo.EDITAR;
    }

    private void iniciaComponentes() {
        // The typing row, with its code, quantity, add and scanner controls, exists only while
        // editing.
        findViewById(R.id.ReposicaoCadastroView_lyDigitacao).setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ReposicaoCadastroView_btnAdicionar).setOnClickListener(this);
        findViewById(R.id.ReposicaoCadastroView_btnScanner).setOnClickListener(this);
        ((EditText) findViewById(R.id.ReposicaoCadastroView_edCodigo)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null event; checking for ACTION_DOWN adds the
                // product once instead of on both the key press and the key release.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    adicionarCodigo();
                    return true;
                }
                return false;
            }
        });

        RecyclerView rvItens = findViewById(R.id.ReposicaoCadastroView_rvItens);
        rvItens.setLayoutManager(new LinearLayoutManager(this));
        // mAdapter must be set here before atualizarTela runs, because atualizarTela notifies it.
        mAdapter = new ItensAdapter();
        rvItens.setAdapter(mAdapter);
    }

    private void atualizarTela() {
        ((TextView) findViewById(R.id.ReposicaoCadastroView_tvEmpresa)).setText(mReposicao.getEmpresaFantasia());
        ((TextView) findViewById(R.id.ReposicaoCadastroView_tvSolicitador)).setText(mReposicao.getSolicitadorNome());
        ((TextView) findViewById(R.id.ReposicaoCadastroView_tvDataHora)).setText(mReposicao.getDataHora() == null ? ""
                : Formatadores.getInstance().formatadorDataHoraMinuto().format(mReposicao.getDataHora()));
        ((TextView) findViewById(R.id.ReposicaoCadastroView_tvStatus)).setText(mReposicao.getStatus() == null ? ""
                : getResources().getStringArray(R.array.listas_reposicao_status)[mReposicao.getStatus().ordinal()]);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu at all on a read-only record.
        if (!isEnabled())
            return false;
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            gravarReposicao();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ReposicaoCadastroView_btnAdicionar:
                adicionarCodigo();
                break;
            case R.id.ReposicaoCadastroView_btnScanner:
                lerCodigos();
                break;
        }
    }

    /** Produto do código digitado, com a quantidade informada; o mesmo produto soma na linha existente. */
    private void adicionarCodigo() {
        EditText edCodigo = findViewById(R.id.ReposicaoCadastroView_edCodigo);
        String codigo = edCodigo.getText().toString().trim();
        // An empty code is ignored with no message.
        if (codigo.isEmpty())
            return;
        try {
            PedidoItem pedidoItem = new PedidoItem();
            if (!pedidoItem.setCarregarProdutoByType(codigo))
                throw new ExceptionRes(R.string.produto_nao_encontrado);
            String quantidade = ((EditText) findViewById(R.id.ReposicaoCadastroView_edQuantidade)).getText().toString();
            // A blank or unparseable quantity counts as 1; the code field is then cleared, and the
            // quantity field keeps its value.
            adicionarProduto(pedidoItem.getProdutoInteger(), FuncoesUteis.strToFloatDef(quantidade, 1f));
            edCodigo.setText("");
            atualizarTela();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_inserir_produto, e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void adicionarProduto(Integer produtoId, float quantidade) throws Exception {
        // Matching is by product id; for example, adding 2 to a product already listed with 3
        // leaves a single row with 5.
        for (ReposicaoItem item : mReposicao.getReposicaoItens())
            if (item.getProdutoInteger().equals(produtoId)) {
                item.setQuantidade(item.getQuantidade() + quantidade);
                return;
            }
        ReposicaoItem item = new ReposicaoItem();
        item.Novo();
        item.setProdutoInteger(produtoId);
        item.setQuantidade(quantidade);
        mReposicao.AddItem(item);
    }

    /** Abre a câmera com os produtos atuais (só para ver); os lidos voltam em onCapture. */
    private void lerCodigos() {
        BarcodeReaderReposicaoParcelable parcelable = new BarcodeReaderReposicaoParcelable(mReposicao.getEmpresaFantasia(),
                mReposicao.getSolicitadorNome(), mReposicao.getDataHora());
        for (ReposicaoItem item : mReposicao.getReposicaoItens()) {
            BarcodeReaderProdutoParcelable produto = new BarcodeReaderProdutoParcelable();
            produto.setIdProduto(item.getProdutoInteger());
            produto.setDescricao(item.getProdutoDescricao());
            produto.setCodBarra(item.getProdutoCodigoBarra());
            produto.setQuantidade(item.getQuantidade());
            // The sequence is the list size before insertion, and each product is put at the
            // front, so items A, B, C are sent as C(3), B(2), A(1).
            produto.setSequencia(parcelable.getReposicaoItens().size() + 1);
            // Marks the products already in the list so that onCapture does not add them a second
            // time.
            produto.setIsPedido(true);
            parcelable.getReposicaoItens().add(0, produto);
        }
        ReposicaoBarcodeCaptureActivity.execute(this, this, parcelable);
    }

    @Override
    public void onCapture(ArrayList<BarcodeReaderProdutoParcelable> produtos) {
        try {
            // Only products captured in this session are added, merged through adicionarProduto;
            // an exception stops the loop, but the screen is still redrawn.
            for (BarcodeReaderProdutoParcelable produto : produtos)
                if (!produto.isPedido())
                    adicionarProduto(produto.getIdProduto(), produto.getQuantidade());
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_inserir_item, e), MensagemView.MensageTipo.ERRO);
        }
        atualizarTela();
    }

    private void gravarReposicao() {
        try {
            clearFocus();
            // A replenishment with no items is never saved.
            if (mReposicao.getItemCount() == 0)
                throw new ExceptionRes(R.string.necessario_selecionar_produto);

            ReposicaoDB.getInstance().Save(mReposicao);

            // Old result extras are cleared first, so only this save's values go back to the list.
            clearOnResultExtras();
            getOnResultExtras().putInt("id", mReposicao.getId());
            // The company id is returned only when it is set.
            if (mReposicao.getEmpresaInteger() != null)
                getOnResultExtras().putInt("empresa_id", mReposicao.getEmpresaInteger());
            if (mManutencaoCadastro)
                getOnResultExtras().putBoolean(ReposicaoConsultaView.cManutencaoCadastro, true);
            voltar();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, or on a read-only record, back behaves as usual; otherwise leaving
        // asks for confirmation, and the unsaved changes are lost.
        if (isDrawerOpen() || !isEnabled()) {
            super.onBackPressed();
            return;
        }
        FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_inclusao_registro_confirmacao, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                voltar();
            }
        }, null);
    }

    private class ItensAdapter extends RecyclerView.Adapter<ItensAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View v) {
                super(v);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.produto_lista_cadastro_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each position maps directly to an item of mReposicao, and the count comes from the
            // same object.
            final ReposicaoItem item = mReposicao.getItem(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.ProdutoListaItem_tvDescricao)).setText(item.getProdutoDescricao());
            ((TextView) v.findViewById(R.id.ProdutoListaItem_tvCodigo)).setText(item.getProdutoCodigoBarra());
            ((TextView) v.findViewById(R.id.ProdutoListaItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(item.getQuantidade()));

            View btnRemover = v.findViewById(R.id.ProdutoListaItem_btnRemover);
            // The remove button is shown only while editing.
            btnRemover.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
            btnRemover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is removed immediately, with no confirmation, and only the list is
                    // refreshed, not the header.
                    mReposicao.RemoveItem(item);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mReposicao.getItemCount();
        }
    }
}
