/*
 * Robolectric tests for the delivery conference of order 503, run against a test server that setUp
 * starts and tearDown stops around every test. Each test drives the delivery list (through the
 * menu, a barcode read or a recreated activity) or a conference created by gerarConferencia,
 * counts by typed codes, then saves or finalizes. The asserts then read the server or device
 * tables. The list and code-field ids and the finalize-dialog helper are borrowed from
 * PedidoConferenciaVendaTest, so both classes depend on those ids pointing to the same views.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.PedidoConferenciaApoio.*;
import static br.com.syrotix.view.PedidoConferenciaVendaTest.CODIGO;
import static br.com.syrotix.view.PedidoConferenciaVendaTest.RV;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.dialog.PedidoConferenciaEntregaSubmenuDialog;
import br.com.syrotix.replicador.consulta.PedidoConferenciaEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoConferenciaEntregaRetornoServidor;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.HashMap;

/** Conferência de entrega (issue 6, item 2): pedido 503, dois itens do caderno de 1 unidade. */
@RunWith(RobolectricTestRunner.class)
public class PedidoConferenciaEntregaTest {
    @Before
    public void setUp() throws Exception {
        // The server is started before every test and stopped in tearDown, so each test pairs
        // exactly one start with one stop.
        preparar(TestSupport.iniciarServidor(), 1);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    private static String confEntrega(int item) {
        // Reparsing through Double makes the text independent of how the server formats the
        // number: a stored 1 comes back as "1.0" and a 0 as "0.0", which is the form the asserts
        // compare.
        return String.valueOf(Double.parseDouble(servidor("SELECT QUANTIDADE_CONF_ENTREGA FROM PEDIDO_ITEM WHERE ID = " + item)));
    }

    /** Lista, Iniciar, contagem e finalização: a contagem vai aos itens do pedido e a etapa fica finalizada. */
    @Test
    public void iniciaContaEFinaliza() throws Exception {
        // Opens the delivery list from its main-menu entry and returns it once rows with the RV id
        // have loaded.
        PedidoConferenciaEntregaConsultaView lista = listaPeloMenu(R.id.menu_conferenciaentrega, PedidoConferenciaEntregaConsultaView.class, RV);
        // Touches the row whose ID text is "503", which opens the submenu that escolher then
        // answers.
        tocarPedido(lista, RV, R.id.PedidoConferencia_Pedido_tvID, R.id.lyPedidoConferenciaItemLayout, "503");
        escolher(R.string.submenu_iniciar);
        Intent i = proxima(lista);
        assertEquals(PedidoConferenciaEntregaView.class.getName(), i.getComponent().getClassName());

        PedidoConferenciaEntregaView a = abrir(PedidoConferenciaEntregaView.class, i);
        // Two reads of the same code: the asserts below expect them spread one per order item, not
        // both on one item.
        digitar(a, CODIGO, CADERNO);
        digitar(a, CODIGO, CADERNO);
        menu(a, R.id.menu_cadastro_finalizar);
        // Confirms the finalize dialog with one volume, which is what moves the conference to
        // status 1.
        PedidoConferenciaVendaTest.finalizar("1", "Caixa");
        proxima(a);
        // Items 505 and 506 each got one of the two reads, giving "1.0 1.0".
        assertEquals("1.0 1.0", confEntrega(505) + " " + confEntrega(506));
        // The conference id comes from the intent that opened the screen; a missing extra falls
        // back to 0 and the query finds no row.
        assertEquals("1 1", servidor("SELECT STATUS || ' ' || TIPO FROM PEDIDO_CONFERENCIA WHERE ID = " + i.getIntExtra("id", 0)));
        assertEquals("1", servidor("SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 503"));
    }

    /** Aberta pela leitura do número (editar); gravar sem finalizar distribui a contagem e mantém a etapa. */
    @Test
    public void leituraEGravacaoParcial() throws Exception {
        PedidoConferenciaEntregaConsultaView lista = abrir(PedidoConferenciaEntregaConsultaView.class, null);
        // Reading the order number through the barcode menu returns the intent the list started,
        // with no submenu involved.
        Intent i = lerPedido(lista, R.id.menu_pedido_minha_conferencia_barcode, "503");
        // The -1 default makes a missing "operacao" extra fail instead of matching ordinal 0.
        assertEquals(PedidoConferenciaEntregaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal(), i.getIntExtra("operacao", -1));

        PedidoConferenciaEntregaView a = abrir(PedidoConferenciaEntregaView.class, i);
        digitar(a, CODIGO, CADERNO);
        menu(a, R.id.menu_cadastro_salvar);
        proxima(a);
        // A single read fills item 505 first, so 506 stays at 0.0 after a plain save.
        assertEquals("1.0 0.0", confEntrega(505) + " " + confEntrega(506));
        // Both the conference status and the order's process status remain 0 because saving does
        // not finalize.
        assertEquals("0 0", servidor("SELECT STATUS || ' ' || (SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 503) FROM PEDIDO_CONFERENCIA WHERE ID = " + i.getIntExtra("id", 0)));
    }

    /** Tela recriada enquanto a conferência aberta pelo submenu está na frente: a lista volta consultada. */
    @Test
    public void listaRecriadaConsultaDeNovo() throws Exception {
        // A controller is kept so the test can pause, stop and recreate the same list. c.get()
        // returns the new instance after recreate.
        ActivityController<PedidoConferenciaEntregaConsultaView> c = Robolectric.buildActivity(PedidoConferenciaEntregaConsultaView.class).setup();
        // The list loads asynchronously, so the row can only be touched after at least one row
        // exists.
        esperarAte(() -> linhas(c.get(), RV) > 0);
        tocarPedido(c.get(), RV, R.id.PedidoConferencia_Pedido_tvID, R.id.lyPedidoConferenciaItemLayout, "503");
        escolher(R.string.submenu_iniciar);
        proxima(c.get());
        // Stopping the list while the conference is in front, then recreating it, reproduces the
        // list being rebuilt behind the open conference.
        c.pause().stop();
        c.recreate();
        // The label names the condition in the failure message if the rebuilt list never reloads
        // its rows.
        esperarAte(() -> linhas(c.get(), RV) > 0, "lista consultada");
    }

    /** Prioridade vazia não derruba a lista; a linha do servidor na ordem normal não troca o id da empresa pelo nome. */
    @Test
    public void prioridadeVaziaEColunasDaLinha() throws Exception {
        // Writes straight to the server database so order 503 has no delivery priority before the
        // list queries it.
        servidor.Servidor.getBanco().createStatement().execute("UPDATE PEDIDO SET PRIORIDADE_ENTREGA = NULL WHERE ID = 503");
        PedidoConferenciaEntregaConsultaView lista = abrir(PedidoConferenciaEntregaConsultaView.class, null);
        esperarAte(() -> linhas(lista, RV) > 0);
        assertEquals("503", texto(linha(lista, RV, 0), R.id.PedidoConferencia_Pedido_tvID));

        PedidoConferenciaEntregaConsultaServidor consulta = new PedidoConferenciaEntregaConsultaServidor();
        // Builds one server row by hand to check the parser without the network: keys arrive
        // upper-case and the result map is read with lower-case keys.
        consulta.setConsultaPedidoConferenciaEntrega(new TJSONArray().add(new TJSONObject().addPairs("ID", 503)
                .addPairs("LKP_EMPRESA_ID", 1).addPairs("LKP_EMPRESA", "Loja Centro").addPairs("CONFERENCIA_ID", 7)));
        HashMap<String, String> l = consulta.getResultado().get(0);
        // The company id must stay "1" while the name goes to its own key, so a swap between the
        // two columns fails the join.
        assertEquals("503 1 Loja Centro 7", l.get("id") + " " + l.get("lkp_empresa_id") + " " + l.get("lkp_empresa") + " " + l.get("conferencia_id"));
    }

    /** Finalizar pelo botão e cancelar o diálogo; a gravação simples deixa a conferência aberta. */
    @Test
    public void finalizarCanceladoNaoFinaliza() throws Exception {
        // Creates the conference for order 503 up front and returns its local id, so the screen
        // can be opened directly in edit mode.
        int id = gerarConferencia(new PedidoConferenciaEntregaRetornoServidor(), 503);
        PedidoConferenciaEntregaView a = abrirConferencia(PedidoConferenciaEntregaView.class, id, PedidoConferenciaEntregaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal());
        digitar(a, CODIGO, CADERNO);
        digitar(a, CODIGO, CADERNO);
        // The concluded button opens the same volumes/species dialog as the finalize menu item.
        a.findViewById(R.id.PedidoConferenciaView_SepConcluido).performClick();
        PedidoConferenciaVendaTest.finalizar("1", "Caixa", DialogInterface.BUTTON_NEGATIVE);
        menu(a, R.id.menu_cadastro_salvar);
        proxima(a);
        // A cancelled finalize then a save leaves local status 0 and no end time, which ifnull
        // renders as "0 -".
        assertEquals("0 -", local("select status || ' ' || ifnull(data_hora_fim, '-') from pedido_conferencia where _id = " + id));
    }
}
