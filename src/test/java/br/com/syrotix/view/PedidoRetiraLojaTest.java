/*
 * Covers store pickup under Robolectric with a test server: listing, opening and confirming order
 * 504, refusing a second read once it is marked picked up, and the multi-code QR list returning
 * what it collected. Helpers from PedidoConferenciaApoio open screens, tap rows and simulate
 * reads. Outcomes are checked through started Intents, dialogs, toasts and server queries.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.PedidoConferenciaApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.lib.tipo.TiposPedido;

import java.util.Arrays;

/** Retira na loja (issue 6, itens 4 e 5): pedido 504 a retirar; leitura de um e de vários pedidos. */
@RunWith(RobolectricTestRunner.class)
public class PedidoRetiraLojaTest {
    private static final int RV = R.id.PedidoControleEntregaConsultaView_rvRegistros;

    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor(), 1);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /** Lista, toque (pedido baixado), itens e confirmação: o servidor registra a retirada como entregue. */
    @Test
    public void listaAbreEConfirmaRetirada() throws Exception {
        PedidoRetiraLojaConsultaView lista = listaPeloMenu(R.id.menu_retira, PedidoRetiraLojaConsultaView.class, RV);
        tocarPedido(lista, RV, R.id.PedidoEntrega_Pedido_tvID, R.id.lyPedidoEntregaLayout, "504");
        Intent i = proxima(lista);
        // Only the tipo extra is checked at this point; the target class and the id are asserted
        // in the read test below.
        assertEquals(TiposPedido.TipoEntregaTipo.RETIRA, i.getSerializableExtra("tipo"));

        PedidoRetiraLojaView a = abrir(PedidoRetiraLojaView.class, i);
        assertEquals(2, linhas(a, R.id.PedidoRetiraLojaView_rvItens));
        assertEquals("Lápis preto", texto(linha(a, R.id.PedidoRetiraLojaView_rvItens, 1), R.id.PedidoRetiraLojaItem_tvDescricao));
        a.findViewById(R.id.PedidoRetiraLojaView_fabConfirmar).performClick();
        // The confirmation dialog must be accepted with its positive button before the server
        // records anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PedidoRetiraLojaConsultaView.class.getName(), proxima(a).getComponent().getClassName());
        assertEquals(a.getString(R.string.retira_confirmada), ShadowToast.getTextOfLatestToast());
        assertEquals("2", servidor("SELECT STATUS FROM PEDIDO_CONTROLE_ENTREGA WHERE FK_PEDIDO = 504"));
    }

    /** Leitura do número abre o pedido; já retirado, o servidor recusa e a tela mostra o motivo. */
    @Test
    public void leituraAbreERecusaRetirado() throws Exception {
        PedidoRetiraLojaConsultaView lista = abrir(PedidoRetiraLojaConsultaView.class, null);
        Intent i = lerPedido(lista, R.id.menu_pedido_entrega_barcode, "504");
        assertEquals(PedidoRetiraLojaView.class.getName(), i.getComponent().getClassName());
        assertEquals(504, i.getIntExtra("id", 0));

        // Setting STATUS 2 straight in the server database between the first and second read makes
        // 504 already picked up.
        servidor.Servidor.getBanco().createStatement().execute("UPDATE PEDIDO_CONTROLE_ENTREGA SET STATUS = 2 WHERE FK_PEDIDO = 504");
        menu(lista, R.id.menu_pedido_entrega_barcode);
        lerCodigo(lista, "504");
        // Any alert is enough here; the real check is that no activity was started after the
        // refused read.
        esperarAte(() -> mensagem() != null);
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    /** Vários pedidos lidos: repetido avisa, lista vazia não conclui, a lista volta a quem pediu. */
    @Test
    public void leituraDeVariosPedidos() {
        QrCodePedidoListaActivity a = abrir(QrCodePedidoListaActivity.class, new Intent(TestSupport.app(), QrCodePedidoListaActivity.class));
        a.findViewById(R.id.QrCodePedidoActivity_fabConcluido).performClick();
        assertEquals("Selecione pelo menos um pedido para continuar!", mensagem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reading 504 twice shows "Pedido já inserido" and keeps one entry, so adding 701 gives
        // two rows.
        a.onCodigoLido("504");
        a.onCodigoLido("504");
        TestSupport.esperar(100);
        assertEquals("Pedido já inserido", mensagem());
        a.onCodigoLido("701");
        TestSupport.esperar(100);
        assertEquals(2, linhas(a, R.id.QrCodePedidoActivity_rvPedidos));
        a.findViewById(R.id.QrCodePedidoActivity_fabConcluido).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The codes come back in read order as a string ArrayList under qr_code_codigo, the same
        // key the delivery tests feed back as scan results.
        assertEquals(Arrays.asList("504", "701"), shadowOf(a).getResultIntent().getStringArrayListExtra("qr_code_codigo"));
    }
}
