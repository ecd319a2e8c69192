/*
 * Drives the catalogue screen over a small fixed data set: customer 3, order type 1, price table
 * 1, four products and a 10% promotion on product 20. Before each test the parameters are reloaded
 * and the catalogue's order in progress is reset to none, so every test starts without one.
 * Helpers lay out the product RecyclerView at a fixed size so its rows get bound and can be read,
 * click controls inside a row, and sum item quantities of the current catalogue order from the
 * database. The tests cover adding and removing items, typed quantities, handing the order to the
 * sales screen, cancelling it, filter chips, quantity rules and listing by promotion.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.geral.CatalogoWTF;

@RunWith(RobolectricTestRunner.class)
public class CatalogoViewTest {
    /**
     * Built in setUp; the promotion test replaces it with a screen opened from an intent.
     */
    private CatalogoView mTela;

    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
        // Product 20 is priced at 10 and has the promotion and a photo. Product 21 costs 8, with a
        // 12-unit box and 0.5 in itens_caixa. Product 22 has no price row, and product 23 has
        // status 1.
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_cliente, status) values (3, 'Cliente Balcão', 1, 0)",
                "insert into tipo_pedido (_id, descricao) values (1, 'Venda')",
                "insert into tabela_preco (_id, descricao) values (1, 'Varejo')",
                "update parametros_dispositivo set fk_tabela_preco = 1, fk_cliente = 3, fk_tipo_pedido = 1",
                // ordem do catálogo (descrição): Arroz, Feijão, Milho sem preço, Sal inativo
                "insert into produto (_id, descricao, unidade1, unidade2, fator_conversao, itens_caixa, status, lancamento) values "
                        + "(20, 'Arroz', 'UN', null, 0, 0, 0, 0), (21, 'Feijão', 'UN', 'CX', 12, 0.5, 0, 1), (22, 'Milho', 'UN', null, 0, 0, 0, 0), (23, 'Sal', 'UN', null, 0, 0, 1, 0)",
                "insert into produto_imagem (_id, fk_produto, foto) values (5, 20, 'http://127.0.0.1:1/arroz.jpg')",
                "insert into tabela_preco_item (_id, fk_tabela_preco, fk_produto, valor) values (1, 1, 20, 10), (2, 1, 21, 8), (3, 1, 23, 2)",
                // promoção de 10% no arroz (abrangência PRODUTO, tipo PercentualDesconto)
                "insert into pedido_desconto (_id, fk_empresa, fk_produto, abrangencia, tipo, produto_desconto) values (1, 1, 20, 2, 1, 10)");
        // Reloads after the SQL above, so the screen uses price table 1, customer 3 and order type
        // 1.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        // Clears any catalogue order left over from an earlier test, since it is reached through
        // static methods.
        CatalogoWTF.setPedidoEmDigitacao(null);
        // Only the side effect of creating the instance is used, and it must happen before the
        // screen is built.
        PedidoDescontoVendaDB.getInstance(TestSupport.app());
        mTela = Robolectric.buildActivity(CatalogoView.class).setup().get();
    }

    private RecyclerView lista() {
        RecyclerView rv = mTela.findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
        // A fixed 480x4000 layout leaves room for every row, so findViewHolderForAdapterPosition
        // finds bound holders instead of null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private View linha(int posicao) {
        // Layout is redone on each call, so the row reflects data changed since the last lookup.
        return lista().findViewHolderForAdapterPosition(posicao).itemView;
    }

    private void clicar(int posicao, int id) {
        linha(posicao).findViewById(id).performClick();
        // Waits for work the click triggers before the caller asserts.
        TestSupport.esperar(100);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static float quantidade(int produto) {
        // With no matching item, sum gives NULL, which is read as 0. With no order in progress,
        // the id turns into the text "null" and matches no row.
        try (Cursor c = BaseDados.getInstance().select("select sum(i.quantidade) from pedido_item i inner join pedido p on (p._id = i.fk_pedido) "
                + "where i.fk_produto = ? and p._id = ?", new String[]{String.valueOf(produto), String.valueOf(CatalogoWTF.getPedidoEmDigitacao())})) {
            return c.moveToFirst() ? c.getFloat(0) : 0;
        }
    }

    private static String mensagem() {
        // Message text of the most recently shown dialog, whatever its type.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void menu(int id) {
        ((Toolbar) mTela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        TestSupport.esperar(100);
    }

    @Test
    public void listaComPromocaoEAdicionaRemoveNoPedidoDoCatalogo() {
        // Every product is listed, including the one without a price and the inactive one.
        assertEquals(4, lista().getAdapter().getItemCount());
        View arroz = linha(0);
        assertEquals("Arroz - UN", texto(arroz, R.id.CatalogoLista_tvDescricao));
        assertEquals("R$ 10,00", texto(arroz, R.id.CatalogoLista_tvValorUnitario));
        assertEquals("-10%", texto(arroz, R.id.CatalogoPromocao_tvDescricao));
        // Feijão's promotion area stays empty, since only product 20 has a discount.
        assertEquals(0, ((ViewGroup) linha(1).findViewById(R.id.CatalogoLista_lyPromocao)).getChildCount());
        // foto http: nada é baixado, fica o ícone de produto sem foto
        TestSupport.esperar(500);
        // Alpha 0.4 marks the no-photo placeholder.
        assertEquals(0.4f, linha(0).findViewById(R.id.CatalogoLista_ivProduto).getAlpha(), 0.01f);

        clicar(0, R.id.CatalogoLista_btnAdd);
        clicar(0, R.id.CatalogoLista_btnAdd);
        Integer pedido = CatalogoWTF.getPedidoEmDigitacao();
        // The first add creates the catalogue order with a negative local id.
        assertTrue(pedido < 0);
        assertTrue(CatalogoWTF.existePedidoEmDigitacao());
        assertEquals(2f, quantidade(20), 0);
        assertEquals("2", texto(linha(0), R.id.CatalogoLista_tvQuantidade));
        // Two units at 10.00 give a total of 20.0; the customer comes from fk_cliente = 3.
        assertEquals(20.0, Double.parseDouble(BaseDados.getInstance().getLoockup(String.valueOf(pedido), "pedido", "_id", "total_pedido", null)), 0.001);
        assertEquals("3", BaseDados.getInstance().getLoockup(String.valueOf(pedido), "pedido", "_id", "fk_cadastro", null));

        clicar(0, R.id.CatalogoLista_btnRemover);
        assertEquals(1f, quantidade(20), 0);
        // Removing the last unit deletes the order row as well, as the next two asserts show.
        clicar(0, R.id.CatalogoLista_btnRemover);
        // sem itens o pedido do catálogo é excluído
        assertNull(CatalogoWTF.getPedidoEmDigitacao());
        assertNull(BaseDados.getInstance().getLoockup(String.valueOf(pedido), "pedido", "_id", "_id", null));
    }

    @Test
    public void quantidadeDigitadaEFinalizarEntregaOPedidoAVenda() {
        // Tapping the quantity area of row 0 (Arroz) opens the input dialog.
        clicar(0, R.id.CatalogoLista_lyQuantidade);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DialogCatalogoProduto_edQuantidade)).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        assertEquals(3f, quantidade(20), 0);
        Integer pedido = CatalogoWTF.getPedidoEmDigitacao();

        // a tela reaberta continua o mesmo pedido
        CatalogoView outra = Robolectric.buildActivity(CatalogoView.class).setup().get();
        // A second screen picks up the same order: 3 x 10,00 shows as 30,00.
        assertTrue(((TextView) outra.findViewById(R.id.CatalogoView_tvTotal)).getText().toString().contains("30,00"));

        // Finalizar opens the sales screen in edit mode for this order, flagged as coming from the
        // catalogue.
        mTela.findViewById(R.id.CatalogoView_btnFinalizar).performClick();
        Intent venda = shadowOf(mTela).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), venda.getComponent().getClassName());
        assertEquals((int) pedido, venda.getIntExtra("id", 0));
        assertEquals(SubMenuDialog.SubMenuTipo.EDITAR.ordinal(), venda.getIntExtra("operacao", -1));
        assertTrue(venda.getBooleanExtra(PedidoVendaConsultaView.FROM_CATALOGO, false));

        PedidoVendaView editor = Robolectric.buildActivity(PedidoVendaView.class, venda).setup().get();
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.PedidoVendaView_rvItens)).getAdapter().getItemCount());
        // Saving in the sales screen leaves the order with status ABERTO.
        shadowOf(editor).clickMenuItem(R.id.menu_pedido_venda_view_salvar);
        TestSupport.esperar(100);
        assertEquals(String.valueOf(TiposComum.PedidoStatus.ABERTO.ordinal()),
                BaseDados.getInstance().getLoockup(String.valueOf(pedido), "pedido", "_id", "status", null));
        // pedido concluído na venda: o catálogo começa outro
        assertFalse(CatalogoWTF.existePedidoEmDigitacao());
        CatalogoView nova = Robolectric.buildActivity(CatalogoView.class).setup().get();
        assertTrue(((TextView) nova.findViewById(R.id.CatalogoView_tvTotal)).getText().toString().contains("0,00"));
    }

    @Test
    public void cancelarPedidoConfirmaEEntregaALista() {
        clicar(0, R.id.CatalogoLista_btnAdd);
        Integer pedido = CatalogoWTF.getPedidoEmDigitacao();
        // Cancel is confirmed with the positive button of the dialog the menu opens.
        menu(R.id.menu_catalogo_cancelar_pedido);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);

        Intent lista = shadowOf(mTela).getNextStartedActivity();
        assertEquals(PedidoVendaConsultaView.class.getName(), lista.getComponent().getClassName());
        assertTrue(lista.getBooleanExtra(PedidoVendaConsultaView.CANCELAR_FROM_CATALOGO, false));
        // The catalogue forgets its order at once, but the status only becomes CANCELADO once the
        // list screen has opened and had time to run.
        assertNull(CatalogoWTF.getPedidoEmDigitacao());

        Robolectric.buildActivity(PedidoVendaConsultaView.class, lista).setup();
        TestSupport.esperar(500);
        assertEquals(String.valueOf(TiposComum.PedidoStatus.CANCELADO.ordinal()),
                BaseDados.getInstance().getLoockup(String.valueOf(pedido), "pedido", "_id", "status", null));
    }

    @Test
    public void filtrosViramChipsEDetalheAbreMaisInfo() {
        menu(R.id.menu_catalogo_filtros);
        AlertDialog filtros = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) filtros.findViewById(R.id.filtroProduto_descricao)).setText("ão");
        ((CheckBox) filtros.findViewById(R.id.filtroProduto_lancamento)).setChecked(true);
        filtros.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);

        // linha 0: os chips; depois só o Feijão (descrição e lançamento)
        assertEquals(2, lista().getAdapter().getItemCount());
        RecyclerView chips = (RecyclerView) linha(0);
        chips.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 480, 200);
        assertEquals(2, chips.getAdapter().getItemCount());
        assertEquals("Feijão - UN", texto(linha(1), R.id.CatalogoLista_tvDescricao));
        // Box line: 12 units x 8,00 = 96,00.
        assertEquals("CX 12.0: R$ 96,00", texto(linha(1), R.id.CatalogoLista_tvFatorconversao));

        // fechar o chip da descrição: voltam os lançamentos (só o Feijão ainda)
        ((ViewGroup) chips.getChildAt(0)).getChildAt(2).performClick();
        TestSupport.esperar(100);
        assertEquals(2, lista().getAdapter().getItemCount());
        ((ViewGroup) ((RecyclerView) linha(0)).getChildAt(0)).getChildAt(2).performClick();
        TestSupport.esperar(100);
        assertEquals(4, lista().getAdapter().getItemCount());

        // Tapping the card opens the details screen for product 21.
        linha(1).findViewById(R.id.CatalogoLista_cvPrincipal).performClick();
        Intent detalhe = shadowOf(mTela).getNextStartedActivity();
        assertEquals(ProdutoMaisInfoView.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(21, detalhe.getIntExtra("produto_id", 0));
    }

    @Test
    public void regrasDeQuantidadeEValor() {
        // sem meia caixa, o Feijão (0,5 por caixa) anda de 1 em 1
        clicar(1, R.id.CatalogoLista_btnAdd);
        assertEquals(1f, quantidade(21), 0);
        // produto sem preço e produto inativo não entram
        clicar(2, R.id.CatalogoLista_btnAdd);
        assertEquals("Produto sem valor", mensagem());
        clicar(3, R.id.CatalogoLista_btnAdd);
        assertEquals("Produto inativo", mensagem());
        // o diálogo não aceita zero
        clicar(1, R.id.CatalogoLista_lyQuantidade);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText ed = dialog.findViewById(R.id.DialogCatalogoProduto_edQuantidade);
        // The dialog starts with the current quantity of 1.
        assertEquals("1", ed.getText().toString());
        ed.setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero is rejected: the dialog stays open and the quantity stays at 1.
        assertTrue(dialog.isShowing());
        assertEquals(1f, quantidade(21), 0);

        // trocar o modo de exibição mantém a quantidade no cartão
        menu(R.id.menu_catalogo_modo_exibicao);
        // The card still shows 1 after switching display mode.
        assertEquals("1", texto(linha(1), R.id.CatalogoLista_tvQuantidade));
    }

    @Test
    public void promocaoDaNotificacaoFiltraOsProdutos() {
        // The promotion id in the intent filters the list to the products it covers.
        mTela = Robolectric.buildActivity(CatalogoView.class, new Intent(TestSupport.app(), CatalogoView.class).putExtra(CatalogoView.PROMOCAO_ID, 1)).setup().get();
        assertEquals(2, lista().getAdapter().getItemCount());
        // Only product 20 remains, listed at position 1 after a leading row.
        assertEquals("Arroz - UN", texto(linha(1), R.id.CatalogoLista_tvDescricao));
    }
}
