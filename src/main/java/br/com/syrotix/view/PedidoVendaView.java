/*
 * Edits one sales order on the device: onCreate reads the start extras once, then restores the
 * order saved across recreation, loads it by id, or builds a new one from the parameters and the
 * logged user. iniciaComponentes wires the header lookups and the new-item row so that every edit
 * lands straight in mPedido, which the item adapter and exibirPedido read back to redraw the list,
 * title and total. salvar validates, saves through PedidoDB and returns to the caller with the
 * received marks and the saved id. mEditavel, decided from "operacao" or forced off when loading
 * fails, controls what the screen and menu allow.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.application.br.ExceptionRes;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.geral.Usuario;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.model.pedido.TipoPedido;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ConsultaView;

import java.util.Date;

/**
 * Editor do pedido de venda: cabeçalho (cliente, empresa, tipo de pedido) e itens (produto,
 * quantidade, valor, total), lidos e gravados no banco do aparelho; a gravação deixa o pedido
 * pendente de envio. Recebe "id" (0 = novo), "operacao" (ordinal de SubMenuTipo; VISUALIZAR só
 * mostra) e as marcas de PedidoVendaConsultaView; ao gravar volta à lista com essas marcas e o
 * "id" gravado (PedidoVendaConsultaView.verificaParametrosInicializacao).
 */
public class PedidoVendaView extends NavigationDrawerView {
    /**
     * Key for the order kept across recreation; onSaveObjects writes it and onCreate reads it back
     * with popObject.
     */
    private static final String OBJECT_PEDIDO = "object_pedido";
    /**
     * Only these three marks are copied from the start extras into mMarcas and handed back when
     * the order is saved.
     */
    private static final String[] MARCAS_RETORNO = {
            PedidoVendaConsultaView.MANUTENCAO_VENDA, PedidoVendaConsultaView.NRO_FICHA, PedidoVendaConsultaView.ABRIR_PEDIDO_SERVIDOR};

    private Pedido mPedido;
    private int mPedidoId;
    private boolean mEditavel;
    /** Marcas recebidas que voltam à lista depois da gravação. */
    private final Bundle mMarcas = new Bundle();

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_venda_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lidos só aqui: o voltar de uma tela aberta daqui (log) troca o intent.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // With no "id" this is 0, and 0 makes carregarPedido build a new order.
        mPedidoId = extras.getInt("id", 0);
        // The extra holds a SubMenuTipo ordinal and is indexed directly into values(), so it must
        // be a valid ordinal; when it is missing the operation is NOVO.
        SubMenuDialog.SubMenuTipo operacao = SubMenuDialog.SubMenuTipo.values()[extras.getInt("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal())];
        // Every operation other than VISUALIZAR is editable.
        mEditavel = operacao != SubMenuDialog.SubMenuTipo.VISUALIZAR;
        // Only keys that are present are copied, each as a boolean that is true only when the
        // stored value is Boolean.TRUE; a String "true", for example, becomes false.
        for (String marca : MARCAS_RETORNO)
            if (extras.containsKey(marca))
                mMarcas.putBoolean(marca, Boolean.TRUE.equals(extras.get(marca)));

        // A restored order skips carregarPedido, so edits not yet saved survive recreation.
        if (hasSavedInstance())
            mPedido = (Pedido) popObject(OBJECT_PEDIDO);

        if (mPedido == null) {
            try {
                // If loading fails, the screen still opens on an empty, read-only order and shows
                // the error.
                carregarPedido();
            } catch (Exception e) {
                mPedido = new Pedido();
                mEditavel = false;
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }

        iniciaComponentes();
        exibirPedido();

        // Only editable screens put the owner controller into EDICAO status.
        if (mEditavel)
            getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
    }

    @Override
    protected void onSaveObjects() {
        // Saves the order in its current in-memory state, including items added but not yet
        // written to the database.
        putObject(OBJECT_PEDIDO, mPedido);
    }

    /** Pedido do aparelho pelo id, ou um novo com os padrões dos parâmetros e do usuário. */
    private void carregarPedido() throws Exception {
        // A fresh Pedido is always filled in, so nothing is left over from a previous load.
        mPedido = new Pedido();
        if (mPedidoId != 0) {
            PedidoDB.getInstance().getPedido(mPedidoId, mPedido);
            // getPedido leaves the id null or 0 when it finds nothing, and that case is turned
            // into an "error opening order" failure, which onCreate catches.
            if (mPedido.getId() == null || mPedido.getId() == 0)
                throw new ExceptionRes(R.string.erro_ao_abrir_pedido);
            return;
        }

        Parametros parametros = Parametros.getInstace();
        mPedido.Novo();
        mPedido.setEmpresaInteger(parametros.getEmpresaInteger());
        // The default client is applied only when it is set and clienteNegativado returns false
        // for it; otherwise the new order starts with no client.
        if (parametros.getClienteInteger() != null && !GenericUtils.clienteNegativado(parametros.getClienteInteger()))
            mPedido.setCadastroInteger(parametros.getClienteInteger());
        mPedido.setTipoPedidoInteger(parametros.getTipoPedidoInteger());
        mPedido.setTabelaPrecoInteger(parametros.getTabelaPrecoPadraoInteger());
        // Sem controle de usuário pode não haver usuário logado.
        Usuario usuario = ControleAcesso.getInstance().getUser_current();
        // In USUARIO mode the seller is the logged user's employee, and nothing is set when no
        // user is logged; in any other mode both the seller and the external seller come from the
        // parameters.
        if (parametros.getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO) {
            if (usuario != null)
                mPedido.setVendedorInteger(usuario.getFk_funcionario());
        } else {
            mPedido.setVendedorInteger(parametros.getVendedorInteger());
            mPedido.setVendedorExternoInteger(parametros.getVendedorExternoInteger());
        }
        // The user is recorded whenever one is logged, whatever the seller mode.
        if (usuario != null)
            mPedido.setUsuarioInteger(usuario.getId());
        mPedido.setOrigem(TiposPedido.PedidoOrigem.FUTURA_MOBILE);
        mPedido.setDataEmissao(new Date());
    }

    //region Tela
    private void iniciaComponentes() {
        // The adapter reads mPedido directly, so mPedido must be set before this runs.
        RecyclerView rvItens = findViewById(R.id.PedidoVendaView_rvItens);
        rvItens.setLayoutManager(new LinearLayoutManager(this));
        rvItens.setAdapter(new ItemAdapter());

        final Getlookup cliente = findViewById(R.id.PedidoVendaView_getlookupCliente);
        final Getlookup empresa = findViewById(R.id.PedidoVendaView_getlookupEmpresa);
        final Getlookup tipoPedido = findViewById(R.id.PedidoVendaView_getlookupTipoPedido);

        // The codes are filled in before the listeners are attached, so this initial fill does not
        // call onCodigo; the descriptions are therefore set by hand further down.
        setCodigo(cliente, mPedido.getCadastroInteger());
        setCodigo(empresa, mPedido.getEmpresaInteger());
        setCodigo(tipoPedido, mPedido.getTipoPedidoInteger());

        // O código digitado vai direto para o pedido; a descrição acompanha.
        cliente.getEditText().addTextChangedListener(new CodigoAlterado() {
            @Override
            void onCodigo(Integer pCodigo) {
                mPedido.setCadastroInteger(pCodigo);
                cliente.setAutoFitTextViewText(getFantasia(pCodigo));
            }
        });
        empresa.getEditText().addTextChangedListener(new CodigoAlterado() {
            @Override
            void onCodigo(Integer pCodigo) {
                mPedido.setEmpresaInteger(pCodigo);
                empresa.setAutoFitTextViewText(getFantasia(pCodigo));
            }
        });
        tipoPedido.getEditText().addTextChangedListener(new CodigoAlterado() {
            @Override
            void onCodigo(Integer pCodigo) {
                mPedido.setTipoPedidoInteger(pCodigo);
                tipoPedido.setAutoFitTextViewText(getTipoPedidoDescricao(pCodigo));
            }
        });
        // These give the first descriptions, because the code fill above ran before any listener
        // existed.
        cliente.setAutoFitTextViewText(getFantasia(mPedido.getCadastroInteger()));
        empresa.setAutoFitTextViewText(getFantasia(mPedido.getEmpresaInteger()));
        tipoPedido.setAutoFitTextViewText(getTipoPedidoDescricao(mPedido.getTipoPedidoInteger()));

        // Shared by the client and company searches: idComponente identifies which Getlookup to
        // fill, the result must be a Number, and setting its text fires that lookup's
        // CodigoAlterado, which updates mPedido.
        DinamicaConsultaView.DinamicaConsultaResult onCadastro = new DinamicaConsultaView.DinamicaConsultaResult() {
            @Override
            public void OnResult(Object entidade, Integer idComponente) {
                setCodigo((Getlookup) findViewById(idComponente), ((Number) entidade).intValue());
            }
        };
        cliente.setOnClickListener(v -> ConsultaView.ConsultaCliente(v, this, onCadastro));
        empresa.setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, this, onCadastro));

        findViewById(R.id.PedidoVendaView_btProduto).setOnClickListener(v -> consultarProduto(v));
        findViewById(R.id.PedidoVendaView_btAdicionar).setOnClickListener(v -> adicionarItem());
        // The price field is enabled by the same parameter that adicionarItem checks before it
        // uses the typed price.
        findViewById(R.id.PedidoVendaView_edValor).setEnabled(Parametros.getInstace().getVendaValorDigita());

        // On a read-only order the header is disabled and the new-item row is hidden; the adapter
        // also leaves its rows without click listeners in this case.
        if (!mEditavel) {
            FuncoesUteis.SetEnableAllItens(findViewById(R.id.PedidoVendaView_lyCabecalho), false);
            findViewById(R.id.PedidoVendaView_lyItemNovo).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws everything that depends on the order: the title, the status, the item list and the
     * total; it is called after each item change.
     */
    private void exibirPedido() {
        String titulo = getString(R.string.Pedido);
        // The title gets the order number and then the id in parentheses, each only when present;
        // with number 15 and id 3 the suffix is " 15 (3)".
        if (mPedido.getNroPedido() != null)
            titulo += " " + mPedido.getNroPedido();
        if (mPedido.getId() != null && mPedido.getId() != 0)
            titulo += " (" + mPedido.getId() + ")";
        setTitle(titulo);
        ((TextView) findViewById(R.id.PedidoVendaView_tvStatus)).setText(mPedido.getStatus().toString());

        RecyclerView rvItens = findViewById(R.id.PedidoVendaView_rvItens);
        // A full refresh, because additions and removals do not track positions.
        rvItens.getAdapter().notifyDataSetChanged();
        ((TextView) findViewById(R.id.PedidoVendaView_tvTotal)).setText(formatarValor(getTotal()));
    }

    private void setCodigo(Getlookup pLookup, Integer pCodigo) {
        // null becomes empty text, which CodigoAlterado turns back into null, so the order stays
        // consistent.
        pLookup.getEditText().setText(pCodigo == null ? "" : String.valueOf(pCodigo));
    }

    /**
     * Returns null both when the record is not found and when the lookup throws; salvar uses this
     * as its existence check for the client.
     */
    private static String getFantasia(Integer pId) {
        try {
            CadastroLoockup cadastro = new CadastroLoockup();
            return cadastro.LoadDB(pId) ? cadastro.getFantasia() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String getTipoPedidoDescricao(Integer pId) {
        try {
            TipoPedido tipo = new TipoPedido();
            return tipo.LoadDB(pId) ? tipo.getDescricao() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String formatarValor(float pValor) {
        // Uses the currency decimal mask; the item row uses the quantity mask for quantities
        // instead.
        return Formatadores.getInstance().formataMoeda(pValor, Parametros.getInstace().getCasasDecimaisMask());
    }
    //endregion

    //region Itens
    /** A consulta de produto devolve o código do tipo configurado (barras, referência ou id). */
    private void consultarProduto(View pView) {
        DinamicaConsultaView.DinamicaConsultaResult resultado = new DinamicaConsultaView.DinamicaConsultaResult() {
            @Override
            public void OnResult(Object entidade, Integer idComponente) {
                ((EditText) findViewById(R.id.PedidoVendaView_edProduto)).setText(String.valueOf(entidade));
            }
        };
        // ID uses the id search, both REFERENCIA and REFERENCIA_CODIGO_BARRA use the reference
        // search, and any other type uses the general product search; each one writes its result
        // as text into the product field for adicionarItem to load.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case ID:
                ConsultaView.ProdutoId(pView, this, resultado);
                break;
            case REFERENCIA:
            case REFERENCIA_CODIGO_BARRA:
                ConsultaView.ProdutoReferencia(pView, this, resultado);
                break;
            default:
                ConsultaView.Produto(pView, this, resultado);
        }
    }

    private void adicionarItem() {
        EditText edProduto = findViewById(R.id.PedidoVendaView_edProduto);
        EditText edQuantidade = findViewById(R.id.PedidoVendaView_edQuantidade);
        EditText edValor = findViewById(R.id.PedidoVendaView_edValor);
        try {
            PedidoItem item = new PedidoItem();
            // When setCarregarProdutoByType returns false, the method returns with no message and
            // the typed fields are kept.
            if (!item.setCarregarProdutoByType(edProduto.getText().toString().trim()))
                return;

            // A blank or unparseable quantity falls back to 1; zero and negative values are
            // rejected by the next check.
            float quantidade = FuncoesUteis.strToFloatDef(edQuantidade.getText().toString(), 1f);
            if (quantidade <= 0)
                throw new ExceptionRes(R.string.vendas_quantidade_invalida);
            item.setQuantidade(quantidade);
            // The typed price replaces the item's unit value only when the parameter allows typing
            // and the field is not blank; unparseable text gives 0.
            if (Parametros.getInstace().getVendaValorDigita() && !edValor.getText().toString().trim().isEmpty())
                item.setUnitValor(FuncoesUteis.strToFloatDef(edValor.getText().toString(), 0f));

            mPedido.AddItem(item);
            // The fields are cleared only after the item is added, so a failure keeps what was
            // typed.
            edProduto.setText("");
            edQuantidade.setText("");
            edValor.setText("");
            exibirPedido();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Removal happens only after the confirmation dialog; the null negative listener lets cancel
     * just close it.
     */
    private void removerItem(final PedidoItem pItem) {
        FuncoesUteis.Confirmacao(R.string.confirmacao, getString(R.string.vendas_remover_item, pItem.getProdutoDescricao()), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPedido.RemoveItem(pItem);
                        exibirPedido();
                    }
                }, null);
    }

    private static float getTotalItem(PedidoItem pItem) {
        // A null unit value counts as 0; for example, quantity 2.5 at 4.00 totals 10.00.
        return pItem.getQuantidade() * (pItem.getUnitValor() == null ? 0f : pItem.getUnitValor());
    }

    private float getTotal() {
        // Summed in float from the current items on every call, so it always matches the list
        // shown.
        float total = 0f;
        for (int i = 0; i < mPedido.getItemCount(); i++)
            total += getTotalItem(mPedido.getItem(i));
        return total;
    }
    //endregion

    //region Gravação
    /** Valida e grava o pedido com os itens; volta à lista com as marcas recebidas e o id gravado. */
    private void salvar() {
        try {
            // The checks run in order, and the first failure is the message shown: client,
            // company, order type, then at least one item.
            if (getFantasia(mPedido.getCadastroInteger()) == null)
                throw new ExceptionRes(R.string.cliente_nao_encontrado);
            CadastroLoockup empresa = new CadastroLoockup();
            // The company record must load and also be flagged as a company.
            if (!empresa.LoadDB(mPedido.getEmpresaInteger()) || !empresa.getChk_empresa())
                throw new ExceptionRes(R.string.empresa_nao_encontrada);
            if (getTipoPedidoDescricao(mPedido.getTipoPedidoInteger()) == null)
                throw new ExceptionRes(R.string.tipo_pedido_nao_encontrado);
            if (mPedido.getItemCount() == 0)
                throw new ExceptionRes(R.string.pedido_sem_produto);

            // Only an order still in DIGITACAO moves to ABERTO; any other status is saved
            // unchanged.
            if (mPedido.getStatus() == TiposComum.PedidoStatus.DIGITACAO)
                mPedido.setStatus(TiposComum.PedidoStatus.ABERTO);
            // The stored total is recomputed from the items right before saving.
            mPedido.setTotalPedido(getTotal());
            PedidoDB.getInstance().Save(mPedido);

            getOnResultExtras().putAll(mMarcas);
            // The id is read after Save, and putInt unboxes it, so it must be non-null by then.
            getOnResultExtras().putInt("id", mPedido.getId());
            voltar();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** Sair do editor sem gravar pede confirmação; as alterações são descartadas. */
    @Override
    public void onBackPressed() {
        // With the drawer open, or on a read-only order, back behaves as usual; otherwise leaving
        // asks for confirmation, and the unsaved changes are lost.
        if (isDrawerOpen() || !mEditavel) {
            super.onBackPressed();
            return;
        }
        FuncoesUteis.Confirmacao(R.string.confirmacao, getString(R.string.vendas_descartar_pedido), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        voltar();
                    }
                }, null);
    }
    //endregion

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_venda_view, menu);
        // A read-only order has no save action.
        menu.findItem(R.id.menu_pedido_venda_view_salvar).setVisible(mEditavel);
        // O log fica no servidor: só pedidos que já estão lá.
        menu.findItem(R.id.menu_pedido_venda_view_log).setVisible(mPedido.getId() != null && mPedido.getId() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_pedido_venda_view_salvar:
                salvar();
                return true;
            case R.id.menu_pedido_venda_view_log:
                Intent intent = new Intent(this, PedidoVendaLogView.class);
                intent.putExtra(PedidoVendaLogView.PEDIDO_ID, mPedido.getId().intValue());
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    /** Código digitado num Getlookup: vazio ou inválido = null. */
    private abstract static class CodigoAlterado implements TextWatcher {
        /**
         * Receives the code already parsed by afterTextChanged.
         */
        abstract void onCodigo(Integer pCodigo);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Integer codigo;
            try {
                // The text is trimmed and then parsed: " 12 " gives 12, while "" gives null, and
                // so do "abc" and "99999999999", which overflows int.
                codigo = s.toString().trim().isEmpty() ? null : Integer.valueOf(s.toString().trim());
            } catch (NumberFormatException e) {
                codigo = null;
            }
            onCodigo(codigo);
        }
    }

    /**
     * Draws one row per item of mPedido; it holds no list of its own, so exibirPedido must be
     * called after each change to the order.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            Holder(View pView) {
                super(pView);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_venda_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Positions map directly onto the order's item indexes.
            final PedidoItem item = mPedido.getItem(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.PedidoVendaViewItem_tvProduto)).setText(item.getProdutoDescricao());
            ((TextView) v.findViewById(R.id.PedidoVendaViewItem_tvQuantidade)).setText(
                    Formatadores.getInstance().formataMoeda(item.getQuantidade(), Parametros.getInstace().getCasasDecimaisQuantidadeMask())
                            + " x " + formatarValor(item.getUnitValor() == null ? 0f : item.getUnitValor()));
            ((TextView) v.findViewById(R.id.PedidoVendaViewItem_tvTotal)).setText(formatarValor(getTotalItem(item)));
            // Editable orders remove an item when its row is tapped; otherwise the listener is set
            // to null so a recycled row does not keep an old one.
            v.setOnClickListener(mEditavel ? (View.OnClickListener) view -> removerItem(item) : null);
        }

        @Override
        public int getItemCount() {
            // Follows the order, so rows appear as soon as items are added and
            // notifyDataSetChanged runs.
            return mPedido.getItemCount();
        }
    }
}
