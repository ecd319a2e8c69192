/*
 * Robolectric tests for the plain order conference. They cover the home-screen card, a server list
 * filtered by order number, opening an order (downloading its items to the device), and counting
 * by typed code, the search dialog, a row tap or the camera screen. Saving and the upload back to
 * the server are checked too. setUp starts a test server before each test and tearDown stops it.
 * Most counting tests skip the server by inserting order 501 straight into the device database
 * with pedidoLocal. Counts are compared as text produced by q, so they match how the item rows
 * format quantities.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.PedidoConferenciaApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.barcodereader.ui.cameraNew.ConferenciaBarcodeCaptureActivity;

import genericFutura.bd.cadastro.ParametrosDB;

/** Conferência de pedidos (issue 5): lista, abertura, contagem, câmera, gravação e envio. */
@RunWith(RobolectricTestRunner.class)
public class PedidoConferenciaTest {
    /**
     * Ids of the order list, the item list and the code field, read by every test and helper here.
     */
    private static final int RV = R.id.PedidoConferenciaConsultaView_rvRegistros, ITENS = R.id.PedidoConferenciaFrag_rvItens,
            CODIGO = R.id.PedidoConferenciaFrag_edCodigoBarra;

    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor(), 0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /** Lista do servidor filtrada pelo número (o filtro abre com a tela). */
    private PedidoConferenciaConsultaView listar(String nroPedido) throws Exception {
        // The filter dialog is already showing once the screen opens, so filtrar must run right
        // after abrir.
        PedidoConferenciaConsultaView a = abrir(PedidoConferenciaConsultaView.class, null);
        filtrar(nroPedido);
        // Rows arrive asynchronously from the server; returning earlier would hand back an empty
        // list.
        esperarAte(() -> linhas(a, RV) > 0);
        return a;
    }

    @Test
    public void cartaoAbreAListaFiltrada() throws Exception {
        MainView main = TestSupport.abrirInicio();
        main.findViewById(R.id.menu_conferencia).performClick();
        // The card only starts the list; the test checks the started intent rather than launching
        // the activity.
        assertEquals(PedidoConferenciaConsultaView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The filter takes the order number 5001 while the row shows the order id 501, so both
        // fields are checked against their own values.
        PedidoConferenciaConsultaView a = listar("5001");
        assertEquals(1, linhas(a, RV));
        assertEquals("Maria", texto(linha(a, RV, 0), R.id.PedidoVenda_Pedido_tvCliente));
        assertEquals("501", texto(linha(a, RV, 0), R.id.PedidoVenda_Pedido_tvID));
    }

    /** Abrir (pedido baixado), contar por código digitado, gravar como conferido e enviar: o servidor fica com a contagem. */
    @Test
    public void confereGravaEEnvia() throws Exception {
        // The controller is kept so the intent the conference returns can later be delivered to
        // this same list with newIntent.
        ActivityController<PedidoConferenciaConsultaView> consulta = Robolectric.buildActivity(PedidoConferenciaConsultaView.class).setup();
        PedidoConferenciaConsultaView lista = consulta.get();
        filtrar("5001");
        esperarAte(() -> linhas(lista, RV) > 0);
        linha(lista, RV, 0).findViewById(R.id.lyPedidoVendaItemLayout).performClick();
        Intent i = proxima(lista);
        assertEquals(PedidoConferenciaView.class.getName(), i.getComponent().getClassName());
        // Opening the row has already copied the order's two items to the device before the
        // conference screen starts.
        assertEquals("2", local("select count(*) from pedido_item where fk_pedido = 501"));
        PedidoConferenciaView a = abrir(PedidoConferenciaView.class, i);
        assertEquals(2, linhas(a, ITENS));

        // Three reads of one code and one of another: the first row must show a count of 3.
        for (int n = 0; n < 3; n++)
            digitar(a, CODIGO, CADERNO);
        digitar(a, CODIGO, CANETA);
        assertEquals(q(3), contagem(a, 0));
        menu(a, R.id.menu_cadastro_salvar);
        // Saving goes back to the list with the order id, and the order is marked situacao 1
        // locally before any upload.
        Intent volta = proxima(a);
        assertEquals(PedidoConferenciaConsultaView.class.getName(), volta.getComponent().getClassName());
        assertEquals(501, volta.getIntExtra("id", 0));
        assertEquals("1", local("select situacao from pedido where _id = 501"));

        // Delivering the returned intent to the running list is what starts the upload; the waits
        // below poll until the server holds it.
        consulta.newIntent(volta);
        esperarAte(() -> "1".equals(servidor("SELECT SITUACAO FROM PEDIDO WHERE ID = 501")));
        assertEquals(3.0, Double.parseDouble(servidor("SELECT QUANTIDADE_CONFERIDA FROM PEDIDO_ITEM WHERE ID = 501")), 0);
        esperarAte(() -> lista.getString(R.string.conferencia_efetuada_sucesso).equals(ShadowToast.getTextOfLatestToast()));
        // A conferred order leaves the filtered list, so the list ends with no rows.
        esperarAte(() -> linhas(lista, RV) == 0);
    }

    /** Produto escolhido na consulta conta um; o toque na linha digita a contagem. */
    @Test
    public void consultaEToqueNaLinha() throws Exception {
        PedidoConferenciaView a = pedidoLocal();
        a.findViewById(R.id.PedidoConferenciaFrag_btnConsulta).performClick();
        AlertDialog consulta = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) consulta.findViewById(R.id.DinamicaConsultaView_edPesquisa)).setText("Caneta");
        TestSupport.esperar(100);
        ListView lv = consulta.findViewById(R.id.DinamicaConsultaView_lvResultado);
        lv.performItemClick(null, 0, 0);
        TestSupport.esperar(100);
        // The chosen search result counts one unit on the second row, the pen item.
        assertEquals(q(1), contagem(a, 1));

        linha(a, ITENS, 0).performClick();
        androidx.appcompat.app.AlertDialog d = dialogo();
        ((EditText) d.findViewById(R.id.DialogPedidoConferenciaItem_edContagem)).setText("3");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        assertEquals(q(3), contagem(a, 0));
        assertEquals(q(0), texto(linha(a, ITENS, 0), R.id.PedidoConferenciaItens_tvDiferenca));
    }

    /** Câmera: os códigos lidos contam na tela de leitura e voltam à conferência pelo broadcast. */
    @Test
    public void contagemPelaCamera() throws Exception {
        PedidoConferenciaView a = pedidoLocal();
        a.findViewById(R.id.PedidoConferenciaFrag_imgBtnScanner).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ConferenciaBarcodeCaptureActivity.class.getName(), i.getComponent().getClassName());
        ConferenciaBarcodeCaptureActivity leitor = abrir(ConferenciaBarcodeCaptureActivity.class, i);
        // Each camera read adds one to the capture screen's own list, so two reads show 2 there
        // before anything returns to the conference.
        leitor.onCodigoLido(CADERNO);
        leitor.onCodigoLido(CADERNO);
        TestSupport.esperar(100);
        assertEquals(q(2), texto(linha(leitor, R.id.ConferenciaBarcodeCaptureActivity_rvProdutos, 0), R.id.BarcodeConferenciaItens_tvContagem));
        // The concluded button hands the camera counts back through a broadcast; the pause lets
        // the conference apply them.
        leitor.findViewById(R.id.ConferenciaBarcodeCaptureActivity_fabConcluido).performClick();
        TestSupport.esperar(100);
        assertEquals(q(2), contagem(a, 0));
        // Only the first row changes; the product that was not read stays at 0.
        assertEquals(q(0), contagem(a, 1));
    }

    /** Sair da câmera pelo voltar, confirmado, encerra o receptor da conferência. */
    @Test
    public void voltarDaCameraEncerraOReceptor() throws Exception {
        PedidoConferenciaView a = pedidoLocal();
        a.findViewById(R.id.PedidoConferenciaFrag_imgBtnScanner).performClick();
        abrir(ConferenciaBarcodeCaptureActivity.class, shadowOf(a).getNextStartedActivity()).onBackPressed();
        // Confirming the exit dialog closes the camera. Afterwards no receiver may remain
        // registered for the conference broadcast action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        assertFalse(shadowOf(TestSupport.app()).hasReceiverForIntent(new Intent("conferencia_barcode_intent_filter")));
    }

    /** Código de caixa soma o fator; código desconhecido avisa; com divergência não grava. */
    @Test
    public void regrasDaContagemEGravacao() throws Exception {
        TestSupport.sql("update parametros_dispositivo set utiliza_produto_codigo_caixa = 1");
        // The singleton keeps parameters in memory, so it is reloaded after the SQL change or the
        // screen would not see box codes enabled.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        PedidoConferenciaView a = pedidoLocal();
        digitar(a, CODIGO, CAIXA_CANETA);
        // The box code counts 12 units for the pen; with 1 ordered the difference is 1 - 12 = -11.
        assertEquals(q(12), contagem(a, 1));
        assertEquals(q(-11), texto(linha(a, ITENS, 1), R.id.PedidoConferenciaItens_tvDiferenca));

        digitar(a, CODIGO, LAPIS);
        // An unknown code shows a message instead of counting; dismissing it lets the next
        // mensagem() read the save warning.
        assertTrue(mensagem().startsWith(a.getString(R.string.produto_nao_encontrado)));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        menu(a, R.id.menu_cadastro_salvar);
        // The notebook row is still at 0 of 3, so saving shows the divergence naming that product
        // and stops there.
        assertEquals(a.getString(R.string.conferencia_divergente, "Caderno 96 folhas"), mensagem());
        assertNull(shadowOf(a).getNextStartedActivity());
        // No screen is started and the local order keeps situacao 0, so nothing was saved as
        // conferred.
        assertEquals("0", local("select situacao from pedido where _id = 501"));
    }

    /** Referência / código de barras: a caixa de outro produto não impede a contagem do produto do próprio código. */
    @Test
    public void caixaDeOutroProdutoContaOProprio() throws Exception {
        // Registers a new barcode of product 1 that is also a box entry pointing at barcode entry
        // 4 with factor 6.
        TestSupport.sql("update parametros_dispositivo set utiliza_produto_codigo_caixa = 1, produto_codigo_tipo = 4",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (502, 1, '17890000000049')",
                "insert into produto_codigo_caixa (_id, fk_cod_bar_caixa, fk_cod_bar_produto, operacao, fator_conversao) values (502, 502, 4, 0, 6)");
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        PedidoConferenciaView a = pedidoLocal();
        digitar(a, CODIGO, "17890000000049");
        // No message appears, and product 1 gets a plain count of 1 rather than the factor.
        assertNull(mensagem());
        assertEquals(q(1), contagem(a, 0));
    }

    /** Pedido 501 já no aparelho (como o recebimento o deixa), aberto na conferência. */
    private static PedidoConferenciaView pedidoLocal() {
        // Inserts order 501 as the download leaves it: item 501 (product 1, quantity 3) and item
        // 502 (product 2, quantity 1), with situacao 0.
        TestSupport.sql("insert into pedido (_id, nro_pedido, fk_empresa, fk_cadastro, status, situacao) values (501, '5001', 1, 2, 1, 0)",
                "insert into pedido_item (_id, fk_pedido, fk_produto, sequencia, quantidade) values (501, 501, 1, 1, 3), (502, 501, 2, 2, 1)");
        return abrir(PedidoConferenciaView.class, new Intent(TestSupport.app(), PedidoConferenciaView.class).putExtra("id", 501));
    }

    private static void filtrar(String nroPedido) {
        // The latest dialog is the filter dialog shown when the list opens; confirming it runs the
        // query.
        AlertDialog filtros = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) filtros.findViewById(R.id.PedidoConferenciaFiltros_edNroPedido)).setText(nroPedido);
        filtros.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String contagem(PedidoConferenciaView a, int posicao) {
        // Reads the count column of the item row at the given position.
        return texto(linha(a, ITENS, posicao), R.id.PedidoConferenciaItens_tvContagem);
    }
}
