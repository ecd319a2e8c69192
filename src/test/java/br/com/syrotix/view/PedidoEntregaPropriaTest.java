/*
 * Drives the own-delivery screens end to end under Robolectric against a test server started
 * before each test and stopped after it. Each test opens a screen through the shared helpers and
 * clicks views by resource id. It feeds scanner or signature results back into the activity and
 * follows the next started Intent into the following screen. Results are checked in the views and
 * in PEDIDO_CONTROLE_ENTREGA rows read back with the servidor query helper. The constants name the
 * three RecyclerViews whose rows the assertions count and read, and badge reads the cart counter
 * of the consultation screen.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.EntregaApoio.*;
import static br.com.syrotix.view.PedidoConferenciaApoio.esperarAte;
import static br.com.syrotix.view.PedidoConferenciaApoio.mensagem;
import static br.com.syrotix.view.PedidoConferenciaApoio.menu;
import static br.com.syrotix.view.PedidoConferenciaApoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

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
import br.com.syrotix.lib.tipo.TiposPedido;

import java.io.File;
import java.nio.file.Files;

/** Entrega própria (issue 7, job 1): lote de envio, envio ao servidor e registro da entrega. */
@RunWith(RobolectricTestRunner.class)
public class PedidoEntregaPropriaTest {
    /**
     * These are the ids of the pending-to-send list, the selected-batch list and the deliveries
     * list. The helpers count and fetch rows by these ids, so a changed layout id breaks every
     * test that uses the constant.
     */
    private static final int CONSULTA = R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros,
            SELECIONADOS = R.id.PedidoEntregaPropriaEnvioConsultaPedidoFrag_rvRegistros,
            ENTREGAS = R.id.PedidoControleEntregaConsultaView_rvRegistros;

    @Before
    public void setUp() throws Exception {
        // iniciarServidor must run first because its return value is the argument preparar
        // receives.
        preparar(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After methods even when the test fails, so the server is stopped after every
        // test.
        TestSupport.pararServidor();
    }

    /**
     * Treats a counter layout with scale X of zero as hidden and returns "" without reading the
     * text view. For example, scale 0 yields "" even if the text view still holds an older number,
     * and any other scale returns the text as shown.
     */
    private static String badge(PedidoEntregaPropriaEnvioConsultaView a) {
        return a.findViewById(R.id.PedidoEntregaPropriaEnvioConsultaView_lyQuantidadeCarrinho).getScaleX() == 0 ? "" :
                texto(a.getWindow().getDecorView(), R.id.PedidoEntregaPropriaEnvioConsultaView_tvQuantidadeCarrinho);
    }

    /** Cartão → pedidos a enviar; marcar um, enviar o lote: o servidor o marca ENVIADO e abre a lista de entregas. */
    @Test
    public void cartaoMontaEEnviaLote() throws Exception {
        // Only the Intent started by the main menu is checked here; the consultation activity
        // itself is built separately by listar below.
        MainView main = TestSupport.abrirInicio();
        main.findViewById(R.id.menu_entrega_propria).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(PedidoEntregaPropriaEnvioConsultaView.class.getName(), i.getComponent().getClassName());

        // listar receives the list id and the count 2, and the assertions below expect two rows.
        ActivityController<PedidoEntregaPropriaEnvioConsultaView> c = listar(PedidoEntregaPropriaEnvioConsultaView.class, CONSULTA, 2);
        PedidoEntregaPropriaEnvioConsultaView a = c.get();
        // Row 0 holds 7002, so it is listed ahead of 7001; after the send further down, 7001
        // becomes the only row.
        assertEquals("7002", texto(linha(a, CONSULTA, 0), R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvNroPedido));
        assertEquals("Entrega própria", texto(linha(a, CONSULTA, 0), R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvTipoEntrega));
        // Tapping the row puts the order in the batch; the 500 ms wait gives the screen time to
        // update the mark, the counter and the selected list before the asserts.
        linha(a, CONSULTA, 0).findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).performClick();
        TestSupport.esperar(500);
        assertTrue(marcado(a, CONSULTA, 0));
        // With a single marked order, the counter shows "1" and the selected list has exactly one
        // row.
        assertEquals("1", badge(a));
        assertEquals(1, linhas(a, SELECIONADOS));

        a.findViewById(R.id.PedidoEntregaPropriaEnvioConsultaView_fabGerarPedido).performClick();
        // proxima returns the Intent started by the consultation screen, and that same Intent is
        // used to build the send screen.
        Intent envio = proxima(a);
        assertEquals(PedidoEntregaPropriaEnvioView.class.getName(), envio.getComponent().getClassName());
        PedidoEntregaPropriaEnvioView e = abrir(PedidoEntregaPropriaEnvioView.class, envio).get();
        assertEquals("7002", texto(linha(e, R.id.PedidoEntregaPropriaEnvioView_rvPedidos, 0), R.id.PedidoEntregaPropriaEnvio_Pedido_tvNroPedido));
        e.findViewById(R.id.PedidoEntregaPropriaEnvioView_fabEnviar).performClick();
        // After sending, the next screen is the delivery consultation. The server rows are queried
        // by FK_PEDIDO 702 and 701, not by the displayed numbers. The sent order's STATUS is "3",
        // while the unselected one keeps "0".
        assertEquals(PedidoEntregaPropriaEntregaConsultaView.class.getName(), proxima(e).getComponent().getClassName());
        assertEquals("3", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 702"));
        assertEquals("0", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 701"));
        assertEquals(e.getString(R.string.entrega_pedidos_enviados), ShadowToast.getTextOfLatestToast());

        // De volta à consulta: o lote recomeça vazio e o pedido enviado saiu da lista.
        c.pause();
        // The pause/resume cycle on the still-live consultation activity is what the test relies
        // on to refresh the list. esperarAte polls until one row remains.
        c.resume();
        esperarAte(() -> linhas(a, CONSULTA) == 1, "lista sem o enviado");
        assertEquals("7001", texto(linha(a, CONSULTA, 0), R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvNroPedido));
        // The remaining row is unmarked and the counter is hidden, so the batch was cleared after
        // sending rather than kept.
        assertFalse(marcado(a, CONSULTA, 0));
        assertEquals("", badge(a));
    }

    /**
     * Lote: vazio não segue; o filtro restringe a lista; a leitura de vários códigos junta ao lote pedidos fora
     * da lista (pela chave de acesso) e recusa o já enviado e o inexistente; a marca acompanha o lote.
     */
    @Test
    public void filtroELeituraDoLote() throws Exception {
        ActivityController<PedidoEntregaPropriaEnvioConsultaView> c = listar(PedidoEntregaPropriaEnvioConsultaView.class, CONSULTA, 2);
        PedidoEntregaPropriaEnvioConsultaView a = c.get();
        // Generating with an empty batch must show an alert instead of starting a screen; the
        // alert is dismissed before the test goes on.
        a.findViewById(R.id.PedidoEntregaPropriaEnvioConsultaView_fabGerarPedido).performClick();
        assertEquals("É necessário selecionar ao menos um pedido!", mensagem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The filter dialog is filled with 7001 and confirmed, and the list shrinks to that single
        // row, which is then tapped into the batch.
        menu(a, R.id.menu_pedido_entrega_filtros);
        AlertDialog filtros = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) filtros.findViewById(R.id.PedidoControleEntregaFiltros_edNroPedido)).setText("7001");
        filtros.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarAte(() -> linhas(a, CONSULTA) == 1, "filtrada");
        linha(a, CONSULTA, 0).findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).performClick();
        TestSupport.esperar(500);

        menu(a, R.id.menu_pedido_entrega_barcode);
        // Four codes come back in one scan: 701 (already in the batch), the access key held in
        // CHAVE_702, 703 and 999. The alert names only 7003 and 999, so 701 and the key pass
        // without a message.
        retorno(c, "qr_code_codigo", codigos("701", CHAVE_702, "703", "999"));
        esperarAte(() -> mensagem() != null, "aviso dos recusados");
        assertEquals("Pedido 7003 não está pendente de envio\nPedido 999 não localizado", mensagem());
        TestSupport.esperar(500);
        // A counter of 2 shows that 7001 was not added twice and that 7002 joined through its key.
        // 7002 sits at position 1 of the selected list, and the filtered row stays marked.
        assertEquals("2", badge(a));
        assertEquals(2, linhas(a, SELECIONADOS));
        assertEquals("7002", texto(linha(a, SELECIONADOS, 1), R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvNroPedido));
        assertTrue(marcado(a, CONSULTA, 0));

        // Removing selected row 0 drops the counter to 1 and clears the mark on the list row, so
        // marks follow the batch when orders leave it too.
        linha(a, SELECIONADOS, 0).findViewById(R.id.btnRemover).performClick();
        TestSupport.esperar(500);
        assertEquals("1", badge(a));
        assertFalse(marcado(a, CONSULTA, 0));
    }

    /**
     * Sem resultado na lista (servidor fora na abertura), a leitura junta o pedido ao lote; o lote
     * fica após uma pausa e após a recriação da tela.
     */
    @Test
    public void loteSemListaEAposPausaERecriacao() throws Exception {
        // lerSemLista receives the selected-list id and the code 701; the asserts below expect one
        // batch entry.
        ActivityController<PedidoEntregaPropriaEnvioConsultaView> c = lerSemLista(PedidoEntregaPropriaEnvioConsultaView.class, SELECIONADOS, "701");
        c.pause();
        c.resume();
        assertEquals("1", badge(c.get()));
        // recreate replaces the activity, so c.get() is called again afterwards instead of reusing
        // an earlier reference.
        c.recreate();
        TestSupport.esperar(500);
        assertEquals("1", badge(c.get()));
        assertEquals(1, linhas(c.get(), SELECIONADOS));
    }

    /** Entregas pendentes: pela leitura da chave, o pedido não enviado é recusado; pelo número, abre; a entrega é assinada. */
    @Test
    public void leituraAbreEAssinaturaRegistraAEntrega() throws Exception {
        // A single pending delivery is expected, and it is 7003.
        ActivityController<PedidoEntregaPropriaEntregaConsultaView> c = listar(PedidoEntregaPropriaEntregaConsultaView.class, ENTREGAS, 1);
        PedidoEntregaPropriaEntregaConsultaView a = c.get();
        assertEquals("7003", texto(linha(a, ENTREGAS, 0), R.id.PedidoEntrega_Pedido_tvNroPedido));

        menu(a, R.id.menu_pedido_entrega_barcode);
        // peekNextStartedActivityForResult checks that the barcode menu opened the QR scanner for
        // a result without removing that Intent from the queue.
        assertEquals(QrCodePedidoActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        retorno(c, "qr_code_codigo", CHAVE_702);
        esperarAte(() -> mensagem() != null, "recusa");
        // The refusal names 702, the FK_PEDIDO used in the server queries, rather than the
        // displayed 7002.
        assertEquals("Pedido 702 não está pendente de entrega", mensagem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        menu(a, R.id.menu_pedido_entrega_barcode);
        // A plain number read opens the delivery screen directly. The id extra is compared against
        // an autoboxed 703, so it must be stored as an Integer.
        retorno(c, "qr_code_codigo", "703");
        Intent i = proxima(a);
        assertEquals(PedidoEntregaPropriaView.class.getName(), i.getComponent().getClassName());
        assertEquals(TiposPedido.TipoEntregaTipo.ENTREGAPROPRIA, i.getSerializableExtra("tipo"));
        assertEquals(703, i.getSerializableExtra("id"));

        ActivityController<PedidoEntregaPropriaView> pc = abrir(PedidoEntregaPropriaView.class, i);
        PedidoEntregaPropriaView p = pc.get();
        assertEquals("7003", texto(p.getWindow().getDecorView(), R.id.PedidoEntregaPropriaView_tvNroPedido));
        assertEquals(1, linhas(p, R.id.PedidoEntregaPropriaView_rvItens));
        // Confirming starts the signature screen for a result. The test then writes four bytes to
        // a temp file and returns its path under RESULT_IMAGE, as the signature screen's result.
        p.findViewById(R.id.PedidoEntregaPropriaView_fabConfirmar).performClick();
        assertEquals(AssinaturaDigitalView.class.getName(), shadowOf(p).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        File assinatura = File.createTempFile("assinatura", ".jpg");
        Files.write(assinatura.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        retorno(pc, AssinaturaDigitalView.RESULT_IMAGE, assinatura.getAbsolutePath());

        assertEquals(PedidoEntregaPropriaEntregaConsultaView.class.getName(), proxima(p).getComponent().getClassName());
        assertEquals("2", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 703"));
        // The bytes FF D8 01 02 encode in Base64 to "/9gBAg==". The assert therefore checks that
        // the file's exact content reached the ASSINATURA column in that form.
        assertEquals("/9gBAg==", servidor("SELECT ASSINATURA FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 703"));
        // Only a non-null DATA_ENTREGA is required; the timestamp value is not compared.
        assertNotNull(servidor("SELECT DATA_ENTREGA FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 703"));
    }
}
