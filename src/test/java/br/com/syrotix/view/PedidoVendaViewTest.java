/*
 * Covers two paths through the sales-order editor. In the first, a new order is started from the
 * list, filled by barcode, saved locally with a negative id and handed back to the list. In the
 * second, a server order is opened read-only, then reopened for editing, and the list sends the
 * change back to the server. setUp seeds customer 2, order type 1, price table 1, two products
 * priced 12.5 and 2 with barcodes, and device defaults, then reloads ParametrosDB. Every helper
 * works on mEditor, so abrir must run before adicionar, salvar, texto or itens.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.dialog.SubMenuDialog;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;

/** O editor do pedido (aberto pela lista) e a volta para a lista com o pedido gravado. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaViewTest {
    /**
     * Holds whichever editor abrir opened last; opening a new one simply replaces the reference.
     */
    private PedidoVendaView mEditor;

    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
        ControleAcesso.getInstance().logout();
        // The final update makes customer 2, type 1, table 1 and vendor 4 the device defaults. The
        // new-order test reads them back: the customer lookup shows "2" and fk_vendedor is 4.
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_cliente, status) values (2, 'Maria', 1, 0)",
                "insert into tipo_pedido (_id, descricao, tipo) values (1, 'Venda', 0)",
                "insert into tabela_preco (_id, descricao) values (1, 'Varejo')",
                "insert into produto (_id, descricao, unidade1, status) values (1, 'Caderno 96 folhas', 'UN', 0), (2, 'Caneta azul', 'UN', 0)",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 1, '7890000000011'), (2, 2, '7890000000028')",
                "insert into tabela_preco_item (_id, fk_tabela_preco, fk_produto, valor) values (1, 1, 1, 12.5), (2, 1, 2, 2)",
                "update parametros_dispositivo set fk_cliente = 2, fk_tipo_pedido = 1, fk_tabela_preco = 1, usuario_vendedor = 1, fk_vendedor = 4");
        // The parameters are reloaded after the update so that the values held in memory match the
        // rows just written.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    private PedidoVendaView abrir(Intent intent) {
        mEditor = Robolectric.buildActivity(PedidoVendaView.class, intent).setup().get();
        return mEditor;
    }

    /**
     * Fills the product code and quantity fields and clicks add, just as a user typing a barcode
     * would.
     */
    private void adicionar(String produto, String quantidade) {
        ((EditText) mEditor.findViewById(R.id.PedidoVendaView_edProduto)).setText(produto);
        ((EditText) mEditor.findViewById(R.id.PedidoVendaView_edQuantidade)).setText(quantidade);
        mEditor.findViewById(R.id.PedidoVendaView_btAdicionar).performClick();
    }

    /**
     * Returns false without acting when the save item is hidden, which lets view mode be asserted.
     * After saving it waits 100 ms for the result.
     */
    private boolean salvar() {
        Toolbar toolbar = mEditor.findViewById(R.id.toolbar);
        if (!toolbar.getMenu().findItem(R.id.menu_pedido_venda_view_salvar).isVisible())
            return false;
        toolbar.getMenu().performIdentifierAction(R.id.menu_pedido_venda_view_salvar, 0);
        TestSupport.esperar(100);
        return true;
    }

    private String texto(int id) {
        return ((TextView) mEditor.findViewById(id)).getText().toString();
    }

    /**
     * Counts the adapter's items, not the rows on screen, so no layout pass is needed.
     */
    private int itens() {
        return ((RecyclerView) mEditor.findViewById(R.id.PedidoVendaView_rvItens)).getAdapter().getItemCount();
    }

    @Test
    public void novoPedidoGravadoPendenteVoltaParaAListaComOMenuDoPedido() {
        // The list is opened without extras, and its FAB starts the editor in NOVO mode with the
        // MANUTENCAO_VENDA flag set.
        PedidoVendaConsultaView lista = Robolectric.buildActivity(PedidoVendaConsultaView.class).setup().get();
        lista.findViewById(R.id.VendaConsultaView_fabNovo).performClick();
        Intent novo = shadowOf(lista).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), novo.getComponent().getClassName());
        assertEquals(SubMenuDialog.SubMenuTipo.NOVO.ordinal(), novo.getIntExtra("operacao", -1));
        assertTrue(novo.getBooleanExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA, false));

        abrir(novo);
        assertEquals("2", ((Getlookup) mEditor.findViewById(R.id.PedidoVendaView_getlookupCliente)).getEditText().getText().toString());
        // sem itens não grava
        assertTrue(salvar());
        assertEquals(TestSupport.app().getString(R.string.pedido_sem_produto), PedidoVendaConsultaViewTest.mensagem());

        adicionar("7890000000011", "2");
        adicionar("7890000000028", "3");
        assertEquals(2, itens());
        // Worked total: 2 × 12.5 + 3 × 2 = 25 + 6 = 31, shown with a comma as "31,00".
        assertTrue(texto(R.id.PedidoVendaView_tvTotal).contains("31,00"));
        assertTrue(salvar());

        String id = TestSupport.local("select _id from pedido");
        // An order created on the device is stored with a negative _id.
        assertTrue(Integer.parseInt(id) < 0);
        // The fields joined with '|' are status 1, total 31.0, customer 2, origem 1 and vendor 4.
        assertEquals("1|31.0|2|1|4", TestSupport.local(
                "select status || '|' || total_pedido || '|' || fk_cadastro || '|' || origem || '|' || fk_vendedor from pedido"));
        assertEquals("2", TestSupport.local("select count(*) from pedido_item where _id < 0 and fk_pedido = " + id));

        // volta para a lista, que mostra o menu do pedido gravado
        Intent volta = shadowOf(mEditor).getNextStartedActivity();
        assertEquals(PedidoVendaConsultaView.class.getName(), volta.getComponent().getClassName());
        // The list receives the saved id under "id". Built with that intent, it opens the submenu
        // whose title is the venda submenu label followed by the id.
        assertEquals(Integer.parseInt(id), volta.getIntExtra("id", 0));
        assertTrue(volta.getBooleanExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA, false));
        Robolectric.buildActivity(PedidoVendaConsultaView.class, volta).setup();
        assertEquals(TestSupport.app().getString(R.string.uilib_submenu_venda) + " " + id,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void visualizarSoMostraEEditarPedidoDoServidorEnviaAsAlteracoesNaVolta() throws Exception {
        // pedido 1 como o servidor o mandou (itens 1 e 2)
        TestSupport.sql("insert into pedido (_id, nro_pedido, fk_empresa, fk_cadastro, fk_tipo_pedido, data_emissao, total_pedido, status) values "
                        + "(1, '1001', 1, 2, 1, datetime('now', 'localtime'), 29, 1)",
                "insert into pedido_item (_id, fk_pedido, sequencia, fk_produto, quantidade, valor_unitario) values (1, 1, 1, 1, 2, 12.5), (2, 1, 2, 2, 2, 2)");
        // ABRIR_PEDIDO_SERVIDOR marks order 1 as one that came from the server; the order is
        // opened first in VISUALIZAR mode.
        Intent intent = new Intent(TestSupport.app(), PedidoVendaView.class)
                .putExtra("id", 1)
                .putExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())
                .putExtra(PedidoVendaConsultaView.ABRIR_PEDIDO_SERVIDOR, true);
        abrir(intent);
        assertEquals(2, itens());
        // Worked total: 2 × 12.5 + 2 × 2 = 29.
        assertTrue(texto(R.id.PedidoVendaView_tvTotal).contains("29,00"));
        // In view mode the save item is hidden, the new-item row is GONE and the customer lookup
        // is disabled.
        assertFalse(salvar());
        assertEquals(View.GONE, mEditor.findViewById(R.id.PedidoVendaView_lyItemNovo).getVisibility());
        assertFalse(((Getlookup) mEditor.findViewById(R.id.PedidoVendaView_getlookupCliente)).getEditText().isEnabled());

        // putExtra changes and returns the same intent, so id 1 and ABRIR_PEDIDO_SERVIDOR carry
        // over and only operacao becomes EDITAR.
        abrir(intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.EDITAR.ordinal()));
        adicionar("7890000000028", "1");
        assertTrue(salvar());
        // One more pen at 2 gives 29 + 2 = 31. The comparison total_pedido = 31 yields 1 when it
        // holds.
        assertEquals("1", TestSupport.local("select total_pedido = 31 from pedido where _id = 1"));

        // a lista envia o pedido aberto do servidor assim que ele volta
        Intent volta = shadowOf(mEditor).getNextStartedActivity();
        // The return intent keeps the server flag, which is what makes the list send the order as
        // soon as it opens.
        assertTrue(volta.getBooleanExtra(PedidoVendaConsultaView.ABRIR_PEDIDO_SERVIDOR, false));
        Robolectric.buildActivity(PedidoVendaConsultaView.class, volta).setup();
        // The wait ends when no local pedido_item has a negative _id, meaning the added item was
        // given a server id.
        PedidoVendaConsultaViewTest.esperarAte(() -> TestSupport.local("select _id from pedido_item where _id < 0") == null);
        // The server now holds three items for order 1: the two originals plus the pen. The total
        // is read as a Number and compared with a 0.001 tolerance.
        assertEquals("3", String.valueOf(PedidoVendaConsultaViewTest.servidor("select count(*) from pedido_item where fk_pedido = 1")));
        assertEquals(31.0, ((Number) PedidoVendaConsultaViewTest.servidor("select total_pedido from pedido where id = 1")).doubleValue(), 0.001);
    }
}
