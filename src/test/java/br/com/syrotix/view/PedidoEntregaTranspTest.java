/*
 * Exercises the carrier-delivery flow under Robolectric against a test server. Orders are picked
 * into a batch from the pending list, and the carrier and shipment number are edited per order on
 * the send screen. The batch is then sent, and the delivery is signed. Tests move between
 * activities by reading the next started Intent and verify outcomes by querying
 * PEDIDO_CONTROLE_ENTREGA on the server. The transportadora helper reads the carrier lookup from
 * the first row of the shipment-details list, which the test refills by tapping an order in
 * PEDIDOS.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.EntregaApoio.*;
import static br.com.syrotix.view.PedidoConferenciaApoio.esperarAte;
import static br.com.syrotix.view.PedidoConferenciaApoio.mensagem;
import static br.com.syrotix.view.PedidoConferenciaApoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.util.br.customizacoes.Getlookup;

import java.io.File;

/** Entrega por transportadora (issue 7, job 2): lote com os dados de envio do servidor, edição, envio e entrega. */
@RunWith(RobolectricTestRunner.class)
public class PedidoEntregaTranspTest {
    /**
     * PEDIDOS lists the batch on the send screen, while ENVIO holds the detail row edited for the
     * tapped order.
     */
    private static final int CONSULTA = R.id.PedidoEntregaTranspEnvioConsultaPrincipalFrag_rvRegistros,
            SELECIONADOS = R.id.PedidoEntregaTranspEnvioConsultaPedidoFrag_rvRegistros,
            PEDIDOS = R.id.PedidoEntregaTranspEnvioPedidosFrag_rvItens, ENVIO = R.id.PedidoEntregaTranspEnvioItensFrag_rvItens,
            ENTREGAS = R.id.PedidoControleEntregaConsultaView_rvRegistros;

    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Always reads row 0 of ENVIO. Callers must tap an order and wait first, or the lookup can
     * still show the previous order.
     */
    private static Getlookup transportadora(PedidoEntregaTranspEnvioView e) {
        return linha(e, ENVIO, 0).findViewById(R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo);
    }

    /**
     * Lote 704 + 705: a tela de envio traz a transportadora e a previsão do servidor (704); sem transportadora
     * (705) não envia; escolhida na consulta e com o nº do envio, grava os dois como ENVIADO.
     */
    @Test
    public void loteEditaEEnviaComTransportadora() throws Exception {
        PedidoEntregaTranspEnvioConsultaView a = listar(PedidoEntregaTranspEnvioConsultaView.class, CONSULTA, 2).get();
        // Both rows are tapped through the own-delivery item layout id, which this carrier list
        // reuses.
        for (int n = 0; n < 2; n++)
            linha(a, CONSULTA, n).findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).performClick();
        TestSupport.esperar(500);
        assertEquals(2, linhas(a, SELECIONADOS));
        a.findViewById(R.id.PedidoEntregaTranspEnvioConsultaView_fabGerarPedido).performClick();
        Intent i = proxima(a);
        assertEquals(PedidoEntregaTranspEnvioView.class.getName(), i.getComponent().getClassName());

        PedidoEntregaTranspEnvioView e = abrir(PedidoEntregaTranspEnvioView.class, i).get();
        // On the send screen, 7004 is at position 1. Tapping it fills ENVIO with carrier "Rápido"
        // and its code 5 in the lookup's edit text.
        assertEquals(2, linhas(e, PEDIDOS));
        assertEquals("7004", texto(linha(e, PEDIDOS, 1), R.id.PedidoEntregaPropriaEnvio_Pedido_tvNroPedido));
        linha(e, PEDIDOS, 1).findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).performClick();
        TestSupport.esperar(500);
        assertEquals("Rápido", transportadora(e).getAutoFitTextViewText());
        assertEquals("5", transportadora(e).getEditText().getText().toString());

        // 7005 has no carrier, so the send shows the string resource followed by ": 7005". Order
        // 704 keeps STATUS "0", so the whole batch was refused and the valid order was not sent
        // alone.
        e.findViewById(R.id.PedidoEntregaTranspEnvioView_fabEnviar).performClick();
        TestSupport.esperar(100);
        assertEquals(e.getString(R.string.entrega_informe_transportadora) + ": 7005", mensagem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals("0", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 704"));

        // 7005 starts with an empty carrier. Clicking the lookup opens a search dialog, and
        // performItemClick on position 0 picks its first result, "Rápido".
        linha(e, PEDIDOS, 0).findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).performClick();
        TestSupport.esperar(500);
        assertEquals("", transportadora(e).getAutoFitTextViewText());
        transportadora(e).performClick();
        AlertDialog consulta = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) consulta.findViewById(R.id.DinamicaConsultaView_lvResultado)).performItemClick(null, 0, 0);
        TestSupport.esperar(500);
        assertEquals("Rápido", transportadora(e).getAutoFitTextViewText());
        EditText nroEnvio = linha(e, ENVIO, 0).findViewById(R.id.PedidoEntregaTranspEnvioView_EdNroEnvio);
        // Focus is requested before setText so that the clearFocus call below actually triggers
        // the save.
        nroEnvio.requestFocus();
        nroEnvio.setText("BR0705");
        nroEnvio.clearFocus(); // o campo grava ao perder o foco

        // The second send succeeds: both orders get STATUS "3", and 705 stores carrier 5 and
        // shipment number BR0705 from the edited fields.
        e.findViewById(R.id.PedidoEntregaTranspEnvioView_fabEnviar).performClick();
        assertEquals(PedidoEntregaTranspEntregaConsultaView.class.getName(), proxima(e).getComponent().getClassName());
        assertEquals("3", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 704"));
        assertEquals("5", servidor("SELECT FK_TRANSPORTADORA FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 705"));
        assertEquals("BR0705", servidor("SELECT NRO_ENVIO FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 705"));
        assertEquals("3", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 705"));
    }

    /** Sem resultado na lista (servidor fora na abertura), a leitura junta o pedido ao lote, que fica após uma pausa. */
    @Test
    public void loteSemListaEAposPausa() throws Exception {
        // Same check as the own-delivery variant, with order 704 and only a pause/resume, without
        // a recreate.
        ActivityController<PedidoEntregaTranspEnvioConsultaView> c = lerSemLista(PedidoEntregaTranspEnvioConsultaView.class, SELECIONADOS, "704");
        c.pause();
        c.resume();
        assertEquals(1, linhas(c.get(), SELECIONADOS));
    }

    /** Entregas da transportadora: o toque abre o pedido enviado; a entrega assinada volta à lista, sem o pedido. */
    @Test
    public void toqueAbreEEntregaPedidoEnviado() throws Exception {
        // A single entry is expected. Tapping it starts the carrier delivery screen with tipo
        // TRANSPORTADORA and id 706.
        ActivityController<PedidoEntregaTranspEntregaConsultaView> c = listar(PedidoEntregaTranspEntregaConsultaView.class, ENTREGAS, 1);
        PedidoEntregaTranspEntregaConsultaView a = c.get();
        linha(a, ENTREGAS, 0).findViewById(R.id.lyPedidoEntregaLayout).performClick();
        Intent i = proxima(a);
        assertEquals(PedidoEntregaTranspView.class.getName(), i.getComponent().getClassName());
        assertEquals(TiposPedido.TipoEntregaTipo.TRANSPORTADORA, i.getSerializableExtra("tipo"));
        assertEquals(706, i.getSerializableExtra("id"));

        ActivityController<PedidoEntregaTranspView> pc = abrir(PedidoEntregaTranspView.class, i);
        // The confirm button reuses the id from the own-delivery view's layout.
        pc.get().findViewById(R.id.PedidoEntregaPropriaView_fabConfirmar).performClick();
        // An empty temp file serves as the signature here, and only the STATUS is checked
        // afterwards, not the stored signature.
        retorno(pc, AssinaturaDigitalView.RESULT_IMAGE, File.createTempFile("assinatura", ".jpg").getAbsolutePath());
        Intent volta = proxima(pc.get());
        assertEquals(PedidoEntregaTranspEntregaConsultaView.class.getName(), volta.getComponent().getClassName());
        assertEquals("2", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 706"));

        c.pause();
        c.resume();
        // After resume, the list must empty out and no alert may be showing.
        esperarAte(() -> linhas(a, ENTREGAS) == 0, "lista sem o entregue");
        assertNull(mensagem());
    }
}
