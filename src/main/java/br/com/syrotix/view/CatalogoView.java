/*
 * Shows the product catalog and keeps an order in typing in step with the quantities chosen on it.
 * All screen state lives in one Controle object that is handed through recreation with putObject
 * and popObject, so the query, its cursor, the item list, the order and the bitmap cache survive a
 * rotation. CatalogoProdutoFrag reads that state through the Listener methods and reports quantity
 * changes back. gravarPedido copies mPedidoItens into the Pedido, saves or deletes it and records
 * its id in CatalogoWTF. Changes to the filters or the price table rerun consultar, which swaps
 * the cursor.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.fragment.catalogo.CatalogoProdutoFrag;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.parcelable.PedidoItemParcelable;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.geral.CatalogoWTF;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Catálogo de produtos (CatalogoProdutoFrag) com o pedido em digitação do catálogo: cada quantidade
 * alterada é gravada no pedido do aparelho (status DIGITACAO), guardado em CatalogoWTF até a tela de
 * venda o concluir. Filtros viram chips; "Finalizar" entrega o pedido à tela de venda. O extra
 * promocao_id (clique numa notificação) filtra os produtos da promoção.
 */
public class CatalogoView extends NavigationDrawerView implements CatalogoProdutoFrag.Listener, View.OnClickListener {

    /**
     * verificarPromocao reads this intent extra and then removes it, so each intent applies the
     * promotion filter at most once.
     */
    public static final String PROMOCAO_ID = "promocao_id";
    /**
     * Key under which onSaveObjects stores the Controle and onCreate pops it back.
     */
    private static final String OBJECT_CONTROLE = "object_catalogo_controle";

    /** Layout dos cartões de produto; o menu troca para o próximo da lista. */
    public enum ModoExibicao {
        /**
         * Declaration order is the cycle order of the display-mode menu item: grid, large, small,
         * then back to grid.
         */
        LISTA_GRID(R.layout.catalogo_lista_grid),
        LISTA_GRANDE(R.layout.catalogo_lista_grande),
        LISTA_PEQUENA(R.layout.catalogo_lista_pequena);

        private final int mLayoutId;

        ModoExibicao(int pLayoutId) {
            mLayoutId = pLayoutId;
        }

        public int getLayoutId() {
            return mLayoutId;
        }
    }

    /**
     * Run by onSetProdutoQuantidade after the quantity is stored, the order is saved when asked,
     * and the total is redrawn.
     */
    public interface onQuantityFinished {
        void onFinished();
    }

    /** Estado da tela (guardado na recriação). */
    private static class Controle {
        /**
         * Holds the active filters and the selected price table; getTabelaPrecoInteger reads the
         * table from here.
         */
        final ProdutoConsultaDB mConsulta = new ProdutoConsultaDB();
        /**
         * Shared with the fragment through onGetCursor. consultar replaces it and closes the
         * previous one, and onDestroy closes the last one when the activity finishes.
         */
        Cursor mCursor;
        ModoExibicao mModoExibicao = ModoExibicao.LISTA_GRID;
        /**
         * An id of null or 0 means the order has not been saved yet.
         */
        Pedido mPedido = new Pedido();
        /**
         * Catalog items, one per product id, which gravarPedido copies into mPedido. Items with
         * quantity 0 may stay in this list but are not written to the order.
         */
        final ArrayList<PedidoItemParcelable> mPedidoItens = new ArrayList<>();
        final TrackableField<CadastroLoockup> mCadastro = new TrackableField<>(new CadastroLoockup());
        /**
         * The cache size is in kilobytes and is an eighth of the maximum heap: with a 256 MB heap,
         * 262144 KB / 8 = 32768 KB.
         */
        final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match the unit of the maximum size.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private Controle mControle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_catalogo_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a saved Controle is found, it is reused and the loading steps below are skipped.
        if (hasSavedInstance())
            mControle = (Controle) popObject(OBJECT_CONTROLE);

        if (mControle == null) {
            mControle = new Controle();
            try {
                // Promoções vigentes para as etiquetas dos cartões.
                PedidoDescontoVendaDB.getInstance(this);
                mControle.mCadastro.get().LoadDB(Parametros.getInstace().getClienteInteger());
                // The order must be loaded before the price table is read, because
                // getTabelaPrecoPedido looks up the table through mPedido's id.
                carregarPedido();
                mControle.mConsulta.setTabelaPrecoId(getTabelaPrecoPedido());
                // Adds the promotion filter when the launching intent carries one; consultar runs
                // next in either case.
                verificarPromocao(getIntent());
                consultar();
            } catch (Exception ex) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            }
        }

        // These run on every creation, recreation included, so the total and subtitle match the
        // restored items.
        findViewById(R.id.CatalogoView_btnFinalizar).setOnClickListener(this);
        atualizarTotal();
    }

    @Override
    protected void onSaveObjects() {
        // Hands over the whole Controle, cursor included, for popObject in onCreate.
        putObject(OBJECT_CONTROLE, mControle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A promotion that arrives while the screen is already open replaces the promotion filter
        // and reruns the query. Other intents change nothing.
        if (verificarPromocao(intent))
            consultar();
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed only on a real finish; on a configuration change it lives on inside
        // the saved Controle.
        if (isFinishing() && mControle.mCursor != null)
            mControle.mCursor.close();
        super.onDestroy();
    }

    //region Pedido do catálogo

    /** O pedido guardado em CatalogoWTF, se ainda em digitação; senão começa um pedido novo. */
    private void carregarPedido() throws Exception {
        // With no order still in typing, the stored id is cleared and mPedido stays a new, empty
        // Pedido.
        if (!CatalogoWTF.existePedidoEmDigitacao()) {
            CatalogoWTF.setPedidoEmDigitacao(null);
            return;
        }

        // Loads the saved order into the existing mPedido object. Then one catalog item is rebuilt
        // per order item, with product details, unit value (0 when missing) and quantity.
        PedidoDB.getInstance().getPedido(CatalogoWTF.getPedidoEmDigitacao(), mControle.mPedido);
        for (PedidoItem lItem : mControle.mPedido.getPedidoItens()) {
            PedidoItemParcelable lParcelable = novoPedidoItem(lItem.getProdutoInteger());
            lParcelable.setValor(lItem.getUnitValor() == null ? 0f : lItem.getUnitValor());
            lParcelable.setQuantidade(lItem.getQuantidade());
            mControle.mPedidoItens.add(lParcelable);
        }
    }

    /** O item do catálogo com os dados do produto (como no cursor da consulta). */
    private PedidoItemParcelable novoPedidoItem(Integer pProdutoId) {
        PedidoItemParcelable lItem = new PedidoItemParcelable();
        lItem.setId(pProdutoId);
        // Besides the product columns, takes the barcode with the lowest _id and the photo and
        // thumbnail of the image with the lowest _id, so the item carries the same data as a row
        // of the catalog query.
        try (Cursor lCursor = BaseDados.getInstance().select("select p.descricao, p.referencia, p.unidade1, p.unidade2, p.fator_conversao, p.itens_caixa,"
                        + " (select cb.codigo_barra from produto_codigo_barra cb where cb.fk_produto = p._id order by cb._id limit 1),"
                        + " (select pi.foto from produto_imagem pi where pi.fk_produto = p._id order by pi._id limit 1),"
                        + " (select pi.foto_low from produto_imagem pi where pi.fk_produto = p._id order by pi._id limit 1)"
                        + " from produto p where p._id = ?",
                new String[]{String.valueOf(pProdutoId)})) {
            // For an unknown product id, only the id is set.
            if (lCursor.moveToFirst()) {
                lItem.setDescricao(lCursor.getString(0));
                lItem.setReferencia(lCursor.getString(1));
                lItem.setUnidade1(lCursor.getString(2));
                lItem.setUnidade2(lCursor.getString(3));
                lItem.setFatorConversao(lCursor.getFloat(4));
                lItem.setItensCaixa(lCursor.getFloat(5));
                lItem.setCodBarra(lCursor.getString(6));
                lItem.setFoto(lCursor.getString(7));
                lItem.setFotoLow(lCursor.getString(8));
            }
        }
        return lItem;
    }

    /** Tabela do pedido em digitação; sem pedido, a tabela padrão dos parâmetros. */
    private Integer getTabelaPrecoPedido() {
        // A new order has no row yet, so the default table from the parameters is used. A saved
        // order uses its fk_tabela_preco, and a null column also falls back to the default.
        Integer lId = mControle.mPedido.getId();
        String lTabela = (lId == null || lId == 0) ? null
                : BaseDados.getInstance().getLoockup(String.valueOf(lId), "pedido", "_id", "fk_tabela_preco", null);
        return lTabela != null ? Integer.valueOf(lTabela) : Parametros.getInstace().getTabelaPrecoPadraoInteger();
    }

    /**
     * Grava os itens do catálogo no pedido: quantidade zero tira o item, valor diferente troca o
     * item. O primeiro item cria o pedido (status DIGITACAO, padrões dos parâmetros); sem itens o
     * pedido é excluído e CatalogoWTF esquece o pedido.
     */
    private void gravarPedido() {
        try {
            Pedido lPedido = mControle.mPedido;
            // Decided before the items change. A new order that ends up with no items is never
            // written.
            boolean lNovo = lPedido.getId() == null || lPedido.getId() == 0;
            float lTotal = 0;

            // Iterates over a copy because RemoveItem changes the order's list. An order item is
            // dropped when the catalog has no item for its product, the quantity is not positive,
            // or its unit value is missing or differs from the catalog value. A repriced product
            // is therefore added again below at the new value.
            for (PedidoItem lItem : new ArrayList<>(lPedido.getPedidoItens())) {
                PedidoItemParcelable lParcelable = onGetPedidoItem(lItem.getProdutoInteger());
                if (lParcelable == null || lParcelable.getQuantidade() <= 0
                        || lItem.getUnitValor() == null || lItem.getUnitValor() != lParcelable.getValor())
                    lPedido.RemoveItem(lItem);
            }

            // Each catalog item with a positive quantity updates the matching order item or adds a
            // new one, and the total is summed from catalog values. For example, 3 at 2.50 plus 1
            // at 10.00 gives 17.50.
            for (PedidoItemParcelable lParcelable : mControle.mPedidoItens) {
                if (lParcelable.getQuantidade() <= 0)
                    continue;
                PedidoItem lItem = getItemPedido(lParcelable.getId());
                if (lItem == null) {
                    lItem = new PedidoItem();
                    lItem.setProdutoInteger(lParcelable.getId());
                    lItem.setUnitValor(lParcelable.getValor());
                    lPedido.AddItem(lItem);
                }
                lItem.setQuantidade(lParcelable.getQuantidade());
                lTotal += lParcelable.getQuantidade() * lParcelable.getValor();
            }

            if (lPedido.getItemCount() == 0) {
                // A saved order is saved with no items and then deleted; an unsaved one is simply
                // discarded.
                if (!lNovo) {
                    PedidoDB.getInstance().Save(lPedido);
                    lPedido.Delete();
                }
                // A fresh Pedido replaces the old one, so the next quantity starts a new order.
                mControle.mPedido = new Pedido();
                CatalogoWTF.setPedidoEmDigitacao(null);
            } else {
                // The header is filled only once, when the first item creates the order.
                if (lNovo)
                    iniciarPedido(lPedido);
                lPedido.setTotalPedido(lTotal);
                PedidoDB.getInstance().Save(lPedido);
                // The id is recorded after saving, so a newly created order's id is the one kept.
                CatalogoWTF.setPedidoEmDigitacao(lPedido.getId());
            }
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.catalogo_erro_gravar_pedido, ex), MensagemView.MensageTipo.ERRO);
        }

        // Runs whether the save succeeded or failed.
        atualizarOpcoesNavigationMenu();
    }

    /** Cabeçalho do pedido novo: padrões dos parâmetros e do usuário, tabela do catálogo. */
    private void iniciarPedido(Pedido pPedido) {
        Parametros lParametros = Parametros.getInstace();
        pPedido.setEmpresaInteger(lParametros.getEmpresaInteger());
        // The default customer is used only when it is set and clienteNegativado returns false for
        // it; otherwise the order has no customer.
        if (lParametros.getClienteInteger() != null && !GenericUtils.clienteNegativado(lParametros.getClienteInteger()))
            pPedido.setCadastroInteger(lParametros.getClienteInteger());
        pPedido.setTipoPedidoInteger(lParametros.getTipoPedidoInteger());
        pPedido.setTabelaPrecoInteger(mControle.mConsulta.getTabelaPrecoId());
        // In USUARIO mode with a logged-in user, that user's employee is the seller. Otherwise,
        // the seller and external seller come from the parameters.
        if (lParametros.getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO && ControleAcesso.getInstance().getUser_current() != null) {
            pPedido.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
        } else {
            pPedido.setVendedorInteger(lParametros.getVendedorInteger());
            pPedido.setVendedorExternoInteger(lParametros.getVendedorExternoInteger());
        }
        if (ControleAcesso.getInstance().getUser_current() != null)
            pPedido.setUsuarioInteger(ControleAcesso.getInstance().getUser_current().getId());
        pPedido.setOrigem(TiposPedido.PedidoOrigem.FUTURA_MOBILE);
        pPedido.setStatus(TiposComum.PedidoStatus.DIGITACAO);
        pPedido.setDataEmissao(new Date());
    }

    /**
     * Matches by product id and returns the first match.
     */
    private PedidoItem getItemPedido(int pProdutoId) {
        for (PedidoItem lItem : mControle.mPedido.getPedidoItens())
            if (lItem.getProdutoInteger() != null && lItem.getProdutoInteger() == pProdutoId)
                return lItem;
        return null;
    }

    /**
     * Counts only items with a positive quantity and sums quantity times value. For example, 2 ×
     * 5.00 plus 0 × 9.00 gives 1 item and 10.00.
     */
    private void atualizarTotal() {
        int lItens = 0;
        float lTotal = 0;
        for (PedidoItemParcelable lItem : mControle.mPedidoItens) {
            if (lItem.getQuantidade() <= 0)
                continue;
            lItens++;
            lTotal += lItem.getQuantidade() * lItem.getValor();
        }
        ((TextView) findViewById(R.id.CatalogoView_tvTotal)).setText(getString(R.string.catalogo_total, lItens, GenericUtils.formatarValor(lTotal)));

        // The subtitle is the price table's description, or empty when no table is set.
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(getTabelaPrecoDescricao());
    }

    //endregion

    //region Ações

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.CatalogoView_btnFinalizar)
            finalizar();
    }

    /** Entrega o pedido à tela de venda, que o conclui. */
    private void finalizar() {
        Integer lId = mControle.mPedido.getId();
        // An order that was never saved has no id, so there is nothing to hand over.
        if (lId == null || lId == 0) {
            MensagemView.show(this, R.string.catalogo_pedido_vazio, MensagemView.MensageTipo.AVISO);
            return;
        }

        Intent intent = new Intent(this, PedidoVendaView.class);
        intent.putExtra("id", lId.intValue());
        // The sale screen opens this order for editing and is told it came from the catalog.
        intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.EDITAR.ordinal());
        intent.putExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA, true);
        intent.putExtra(PedidoVendaConsultaView.FROM_CATALOGO, true);
        startActivity(intent);
        // CatalogoWTF still holds the order id, so reopening the catalog reloads the order while
        // it is still in typing.
        finish();
    }

    /** Depois da confirmação, a lista de vendas cancela o pedido (sem perguntar de novo). */
    private void cancelarPedido() {
        // Declared final so the dialog callback can use it.
        final Integer lId = mControle.mPedido.getId();
        if (lId == null || lId == 0) {
            MensagemView.show(this, R.string.catalogo_pedido_vazio, MensagemView.MensageTipo.AVISO);
            return;
        }

        FuncoesUteis.Confirmacao(R.string.catalogo_menu_cancelar_pedido, R.string.catalogo_cancelar_pedido_confirmacao, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CatalogoView.this, PedidoVendaConsultaView.class);
                intent.putExtra("id", lId.intValue());
                intent.putExtra(PedidoVendaConsultaView.CANCELAR_FROM_CATALOGO, true);
                intent.putExtra(PedidoVendaConsultaView.FROM_CATALOGO, true);
                // The order is forgotten before leaving so the catalog does not reload it, and the
                // owner's status is set back to NORMAL.
                CatalogoWTF.setPedidoEmDigitacao(null);
                getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.NORMAL);
                startActivity(intent);
                finish();
            }
        }, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catalogo_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_catalogo_filtros:
                mostrarFiltros();
                return true;
            case R.id.menu_catalogo_modo_exibicao:
                ModoExibicao[] lModos = ModoExibicao.values();
                // Moves to the next display mode and wraps around: from ordinal 2, (2 + 1) % 3 = 0
                // goes back to the grid.
                mControle.mModoExibicao = lModos[(mControle.mModoExibicao.ordinal() + 1) % lModos.length];
                getFrag().setModoExibicao(mControle.mModoExibicao);
                return true;
            case R.id.menu_catalogo_cancelar_pedido:
                cancelarPedido();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Filtros

    /** Descrição (ou referência), lançamentos e produtos em promoção na empresa. */
    private void mostrarFiltros() {
        View lView = getLayoutInflater().inflate(R.layout.dialog_catalogo_filtros, null);
        final EditText lEdDescricao = lView.findViewById(R.id.filtroProduto_descricao);
        final CheckBox lCkLancamento = lView.findViewById(R.id.filtroProduto_lancamento);
        final CheckBox lCkPromocoes = lView.findViewById(R.id.filtroproduto_outraspromocoes);

        // The dialog starts from the current filters, each found by the id of the view it was
        // built with.
        ProdutoConsultaDB.Filtro lDescricao = getFiltro(R.id.filtroProduto_descricao);
        lEdDescricao.setText(lDescricao == null ? "" : lDescricao.getValor().toString());
        lCkLancamento.setChecked(getFiltro(R.id.filtroProduto_lancamento) != null);
        lCkPromocoes.setChecked(getFiltro(R.id.filtroproduto_outraspromocoes) != null);

        new AlertDialog.Builder(this)
                .setTitle(R.string.catalogo_menu_filtros)
                .setView(lView)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All three filters are removed and rebuilt from the dialog, so clearing
                        // the text or unchecking a box drops that filter.
                        removerFiltro(R.id.filtroProduto_descricao);
                        removerFiltro(R.id.filtroProduto_lancamento);
                        removerFiltro(R.id.filtroproduto_outraspromocoes);

                        String lTexto = lEdDescricao.getText().toString().trim();
                        if (!lTexto.isEmpty()) {
                            // Single quotes are doubled before the text goes into the SQL literal:
                            // d'agua becomes '%d''agua%'. The text may match anywhere in the
                            // description or the reference.
                            String lLike = "'%" + lTexto.replace("'", "''") + "%'";
                            mControle.mConsulta.addFiltro(new ProdutoConsultaDB.Filtro(lEdDescricao, lTexto,
                                    "(p.descricao like " + lLike + " or p.referencia like " + lLike + ")"));
                        }
                        // Keeps products with a promotion of the current company that is valid
                        // today in local time, either as the promotion's own product or as one of
                        // its items. A null start or end date counts as open.
                        if (lCkPromocoes.isChecked()) {
                            String lEmpresa = String.valueOf(Parametros.getInstace().getEmpresaInteger());
                            String lVigente = "(d.data_inicio is null or date(d.data_inicio) <= date('now', 'localtime')) and (d.data_fim is null or date(d.data_fim) >= date('now', 'localtime'))";
                            mControle.mConsulta.addFiltro(new ProdutoConsultaDB.Filtro(lCkPromocoes, getString(R.string.filtroproduto_outraspromocoes),
                                    "p._id in (select d.fk_produto from pedido_desconto d where d.fk_empresa = " + lEmpresa + " and " + lVigente
                                            + " union select i.fk_produto from pedido_desconto_item i inner join pedido_desconto d on (d._id = i.fk_pedido_desconto)"
                                            + " where d.fk_empresa = " + lEmpresa + " and " + lVigente + ")"));
                        }
                        // The releases filter goes through onSetDestaque, which also reruns the
                        // query, so consultar runs once on either branch.
                        if (lCkLancamento.isChecked())
                            onSetDestaque(ProdutoConsultaDB.CatalogoDestaque.LANCAMENTOS);
                        else
                            consultar();
                    }
                })
                .setNegativeButton(R.string.Cancelar, null)
                .show();
    }

    /** Filtra os produtos da promoção do extra promocao_id (os da promoção e os seus itens). */
    private boolean verificarPromocao(Intent pIntent) {
        // Returns whether a filter was added, so callers know whether to rerun the query.
        if (pIntent == null || !pIntent.hasExtra(PROMOCAO_ID))
            return false;

        int lPromocaoId = pIntent.getIntExtra(PROMOCAO_ID, 0);
        pIntent.removeExtra(PROMOCAO_ID);

        // Filters are identified by the id of a View. This screen has no promotion field, so a
        // bare View carries the id.
        View lCampo = new View(this);
        lCampo.setId(R.id.filtroProduto_promocao);
        // A new promotion replaces the previous filter instead of stacking with it.
        removerFiltro(R.id.filtroProduto_promocao);
        mControle.mConsulta.addFiltro(new ProdutoConsultaDB.Filtro(lCampo, getString(R.string.catalogo_promocao, lPromocaoId),
                "p._id in (select d.fk_produto from pedido_desconto d where d._id = " + lPromocaoId
                        + " union select i.fk_produto from pedido_desconto_item i where i.fk_pedido_desconto = " + lPromocaoId + ")"));
        return true;
    }

    /**
     * Compares against each filter's view id and returns the first match, or null.
     */
    private ProdutoConsultaDB.Filtro getFiltro(int pCampoId) {
        for (ProdutoConsultaDB.Filtro lFiltro : mControle.mConsulta.getFiltros())
            if (lFiltro.getCampo().getId() == pCampoId)
                return lFiltro;
        return null;
    }

    private void removerFiltro(int pCampoId) {
        ProdutoConsultaDB.Filtro lFiltro = getFiltro(pCampoId);
        if (lFiltro != null)
            mControle.mConsulta.removeFiltro(lFiltro);
    }

    private void consultar() {
        // The new cursor is stored before the old one is closed, and then the fragment is told to
        // reload and scroll.
        Cursor lAnterior = mControle.mCursor;
        mControle.mCursor = mControle.mConsulta.Consulta();
        if (lAnterior != null)
            lAnterior.close();

        CatalogoProdutoFrag lFrag = getFrag();
        // Skipped when the fragment is not found in the fragment manager.
        if (lFrag != null) {
            lFrag.notifyDataSetChanged();
            lFrag.scrollRecyclerView();
        }
    }

    private CatalogoProdutoFrag getFrag() {
        return (CatalogoProdutoFrag) getSupportFragmentManager().findFragmentById(R.id.CatalogoView_fragProdutos);
    }

    //endregion

    //region CatalogoProdutoFrag.Listener

    @Override
    public Cursor onGetCursor() {
        return mControle.mCursor;
    }

    @Override
    public ArrayList<PedidoItemParcelable> onGetPedidoItens() {
        return mControle.mPedidoItens;
    }

    @Override
    public ProdutoConsultaDB onGetProdutoConsultaDB() {
        return mControle.mConsulta;
    }

    @Override
    public ModoExibicao onGetModoExibicao() {
        return mControle.mModoExibicao;
    }

    @Override
    public Pedido onGetPedido() {
        return mControle.mPedido;
    }

    @Override
    public TrackableField<CadastroLoockup> onGetCadastro() {
        return mControle.mCadastro;
    }

    @Override
    public String getTabelaPrecoDescricao() {
        Integer lTabela = getTabelaPrecoInteger();
        return lTabela == null ? null : BaseDados.getInstance().getLoockup(String.valueOf(lTabela), "tabela_preco", "_id", "descricao", null);
    }

    @Override
    public Integer getTabelaPrecoInteger() {
        return mControle.mConsulta.getTabelaPrecoId();
    }

    @Override
    public void setTabelaPrecoInteger(Integer tabelaPrecoInteger) {
        setTabelaPrecoInteger(tabelaPrecoInteger, false);
    }

    /** Troca a tabela do catálogo; aplicando, os itens do pedido passam ao valor da nova tabela. */
    @Override
    public void setTabelaPrecoInteger(Integer tabelaPrecoInteger, boolean aplicarDesconto) {
        // The catalog's table always changes. A saved order takes the new table too; an unsaved
        // order gets it later from iniciarPedido.
        mControle.mConsulta.setTabelaPrecoId(tabelaPrecoInteger);
        Integer lId = mControle.mPedido.getId();
        if (lId != null && lId != 0)
            mControle.mPedido.setTabelaPrecoInteger(tabelaPrecoInteger);

        // Reprices every catalog item from the new table. gravarPedido then drops the order items
        // whose value changed and adds them back at the new value.
        if (aplicarDesconto) {
            for (PedidoItemParcelable lItem : mControle.mPedidoItens)
                lItem.setValor(ProdutoDB.getInstance().getValor(lItem.getId(), tabelaPrecoInteger));
            gravarPedido();
        }

        // Reruns the query for the new table and redraws the total and the subtitle.
        consultar();
        atualizarTotal();
    }

    @Override
    public PedidoItemParcelable onGetPedidoItem(int pProdutoId) {
        // Linear search by product id. Null means the product has no catalog item yet.
        for (PedidoItemParcelable lItem : mControle.mPedidoItens)
            if (lItem.getId() == pProdutoId)
                return lItem;
        return null;
    }

    @Override
    public void onSetProdutoQuantidade(PedidoItemParcelable pPedidoItem, float pQuantidade, boolean pSetPedido) {
        onSetProdutoQuantidade(pPedidoItem, pQuantidade, pSetPedido, null);
    }

    /** Quantidade abaixo de zero fica zero (o catálogo então tira o item). */
    @Override
    public void onSetProdutoQuantidade(PedidoItemParcelable pPedidoItem, float pQuantidade, boolean pSetPedido, onQuantityFinished pOnQuantityFinished) {
        // For example, -1 becomes 0, and gravarPedido then leaves that product out of the order.
        pPedidoItem.setQuantidade(Math.max(0f, pQuantidade));
        // With pSetPedido false, only the total changes; the order is written by a later
        // gravarPedido call.
        if (pSetPedido)
            gravarPedido();
        atualizarTotal();

        // The callback runs only after the save and the total update.
        if (pOnQuantityFinished != null)
            pOnQuantityFinished.onFinished();
    }

    @Override
    public void onAddProduto(PedidoItemParcelable pPedidoItem) {
        // Uses equals to avoid duplicates. The item reaches the order only when a later quantity
        // change or removal calls gravarPedido.
        if (!mControle.mPedidoItens.contains(pPedidoItem))
            mControle.mPedidoItens.add(pPedidoItem);
    }

    @Override
    public void onRemoveProduto(PedidoItemParcelable pPedidoItem) {
        // Removing the item from the catalog list makes gravarPedido drop the matching order item.
        mControle.mPedidoItens.remove(pPedidoItem);
        gravarPedido();
        atualizarTotal();
    }

    /** Puxar a lista refaz a consulta com os filtros atuais. */
    @Override
    public void onConsultar(ArrayList<Integer> pListaCategoriaId) {
        consultar();
    }

    @Override
    public void onCloseFiltro(ProdutoConsultaDB.Filtro pFiltro) {
        // Closing a chip removes that exact filter object and reruns the query.
        mControle.mConsulta.removeFiltro(pFiltro);
        consultar();
    }

    @Override
    public void onSetDestaque(ProdutoConsultaDB.CatalogoDestaque pDestaque) {
        // Any highlight uses the releases view id, so the previous highlight filter is replaced
        // rather than stacked.
        removerFiltro(R.id.filtroProduto_lancamento);
        View lCampo = new View(this);
        lCampo.setId(R.id.filtroProduto_lancamento);
        mControle.mConsulta.addFiltro(new ProdutoConsultaDB.Filtro(lCampo, pDestaque, pDestaque.getCondicao()));
        consultar();
    }

    @Override
    public void onAddBitmapToMemoryCache(String pKey, Bitmap pBitmap) {
        // The first bitmap stored for a key is kept; null keys and null bitmaps are ignored.
        if (pKey != null && pBitmap != null && mControle.mMemoryCache.get(pKey) == null)
            mControle.mMemoryCache.put(pKey, pBitmap);
    }

    @Override
    public Bitmap onGetBitmapFromMemoryCache(String pKey) {
        return mControle.mMemoryCache.get(pKey);
    }

    //endregion
}
