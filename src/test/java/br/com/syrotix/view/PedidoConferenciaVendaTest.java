/*
 * Robolectric tests for the sales-process conference of order 501. A final test checks that paired
 * enums declared in different classes agree on names and ordinals. Tests reach the conference
 * screen from the list submenu, a barcode read, or gerarConferencia followed by abrirConferencia.
 * They count by typed codes or the camera, then finalize through the volumes/species dialog or
 * save without finalizing. The asserts compare local and server rows. The constants and finalizar
 * helpers are package-visible so PedidoConferenciaEntregaTest reuses them.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.PedidoConferenciaApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.barcodereader.ui.cameraNew.ConferenciaVendaBarcodeCaptureActivity;
import br.com.syrotix.dialog.PedidoConferenciaEntregaSubmenuDialog;
import br.com.syrotix.dialog.PedidoConferenciaSubmenuDialog;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoConferenciaRetornoServidor;

import java.util.Arrays;

/** Conferência do processo de venda (issue 6, item 1) e a concordância dos enums (item 6). */
@RunWith(RobolectricTestRunner.class)
public class PedidoConferenciaVendaTest {
    /**
     * Package-private so the delivery test can reuse the same list and code-field ids.
     */
    static final int RV = R.id.PedidoConferenciaConsultaView_rvRegistros, ITENS = R.id.PedidoConferenciaFrag_rvItens,
            CODIGO = R.id.PedidoConferenciaFrag_edCodigoBarra;

    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor(), 1);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /** Volumes e espécie no diálogo de finalização. */
    static void finalizar(String volumes, String especie) {
        // Confirms the dialog; the three-argument form lets a test cancel it instead.
        finalizar(volumes, especie, DialogInterface.BUTTON_POSITIVE);
    }

    /** Volumes e espécie no diálogo de finalização, fechado pelo botão dado. */
    static void finalizar(String volumes, String especie, int botao) {
        // dialogo() returns the latest appcompat dialog, which must be the finalize dialog when
        // this is called.
        androidx.appcompat.app.AlertDialog d = dialogo();
        ((EditText) d.findViewById(R.id.DialogPedidoConferencia_edQuantidadeVolume)).setText(volumes);
        ((EditText) d.findViewById(R.id.DialogPedidoConferencia_edEspecie)).setText(especie);
        d.getButton(botao).performClick();
        // The pause lets the click's result (saving, upload, next screen) run before the caller
        // asserts.
        TestSupport.esperar(100);
    }

    /** Lista, Iniciar, conta digitando e pela câmera, finaliza com volumes: tudo chega ao servidor. */
    @Test
    public void iniciaContaEFinaliza() throws Exception {
        PedidoConferenciaVendaConsultaView lista = listaPeloMenu(R.id.menu_conferenciaprocessovenda, PedidoConferenciaVendaConsultaView.class, RV);
        tocarPedido(lista, RV, R.id.PedidoConferencia_Pedido_tvID, R.id.lyPedidoConferenciaItemLayout, "501");
        escolher(R.string.submenu_iniciar);
        Intent i = proxima(lista);
        int id = i.getIntExtra("id", 0);
        // Iniciar sends the INICIAR ordinal and the id of a new local conference row that belongs
        // to order 501.
        assertEquals(PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.INICIAR.ordinal(), i.getIntExtra("operacao", -1));
        assertEquals("501", local("select fk_pedido from pedido_conferencia where _id = " + id));

        PedidoConferenciaVendaView a = abrir(PedidoConferenciaVendaView.class, i);
        for (int n = 0; n < 3; n++)
            digitar(a, CODIGO, CADERNO);
        a.findViewById(R.id.PedidoConferenciaFrag_imgBtnScanner).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        // The camera is opened from the captured intent, so it gets the same extras the conference
        // sent.
        ConferenciaVendaBarcodeCaptureActivity leitor = abrir(ConferenciaVendaBarcodeCaptureActivity.class, camera);
        leitor.onCodigoLido(CANETA);
        leitor.findViewById(R.id.ConferenciaBarcodeCaptureActivity_fabConcluido).performClick();
        TestSupport.esperar(100);
        // Concluding in the camera brings the conference screen back, and the pen read lands on
        // the second row.
        assertEquals(PedidoConferenciaVendaView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(q(1), texto(linha(a, ITENS, 1), R.id.PedidoConferenciaItens_tvContagem));

        menu(a, R.id.menu_cadastro_finalizar);
        finalizar("2", "Caixa");
        assertEquals(PedidoConferenciaVendaConsultaView.class.getName(), proxima(a).getComponent().getClassName());
        // Finalizing with "2" and "Caixa" must write status 1 plus both values into the server
        // conference row.
        assertEquals("1 2 Caixa", servidor("SELECT STATUS || ' ' || QUANTIDADE_VOLUME || ' ' || ESPECIE FROM PEDIDO_CONFERENCIA WHERE ID = " + id));
        // The three notebook reads arrive as quantity 3.0 for product 1 in the server conference
        // items.
        assertEquals(3.0, Double.parseDouble(servidor("SELECT QUANTIDADE_CONFERIDA FROM PEDIDO_CONFERENCIA_ITEM WHERE FK_PEDIDO_CONFERENCIA = " + id + " AND FK_PRODUTO = 1")), 0);
        // The server stores the ordinal, so the expected text is built from FINALIZADO's ordinal
        // plus the two volumes.
        assertEquals(TiposComum.ProcessoPedidoSituacao.FINALIZADO.ordinal() + " 2",
                servidor("SELECT PROCESSO_STATUS || ' ' || QTD_VOLUME FROM PEDIDO WHERE ID = 501"));
    }

    /** Chave de acesso lida abre a conferência para editar; um código sem pedido avisa. */
    @Test
    public void chaveDeAcessoAbreParaEditar() throws Exception {
        PedidoConferenciaVendaConsultaView lista = abrir(PedidoConferenciaVendaConsultaView.class, null);
        // An access-key read opens the sale conference in edit mode for order 501 without the
        // submenu.
        Intent i = lerPedido(lista, R.id.menu_pedido_minha_conferencia_barcode, CHAVE_501);
        assertEquals(PedidoConferenciaVendaView.class.getName(), i.getComponent().getClassName());
        assertEquals(PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal(), i.getIntExtra("operacao", -1));
        assertEquals("501", local("select fk_pedido from pedido_conferencia where _id = " + i.getIntExtra("id", 0)));

        menu(lista, R.id.menu_pedido_minha_conferencia_barcode);
        // A code that matches no order only shows a message; the wait polls because the lookup is
        // asynchronous.
        lerCodigo(lista, "999999");
        esperarAte(() -> "Pedido não localizado!".equals(mensagem()));
    }

    /** Divergência: o botão de concluir confirma e finaliza com o processo EMERRO; visualizar não edita. */
    @Test
    public void divergenciaFinalizaEmErro() throws Exception {
        int id = gerarConferencia(new PedidoConferenciaRetornoServidor(), 501);
        PedidoConferenciaVendaView a = abrirConferencia(PedidoConferenciaVendaView.class, id, PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal());
        // Only the pen is counted, so the notebook stays short and concluding reports a divergence
        // naming it.
        digitar(a, CODIGO, CANETA);
        a.findViewById(R.id.PedidoConferenciaView_SepConcluido).performClick();
        TestSupport.esperar(100);
        assertTrue(mensagem().startsWith(a.getString(R.string.conferencia_divergente, "Caderno 96 folhas")));
        // Confirming the divergence warning goes on to the finalize dialog instead of cancelling.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finalizar("1", "Pacote");
        proxima(a);
        // A finalize accepted with a divergence records EMERRO, not FINALIZADO, as the order's
        // process status.
        assertEquals(String.valueOf(TiposComum.ProcessoPedidoSituacao.EMERRO.ordinal()), servidor("SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 501"));

        // Reopening the same conference in VISUALIZAR hides the concluded button and disables the
        // code field.
        PedidoConferenciaVendaView v = abrirConferencia(PedidoConferenciaVendaView.class, id, PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.VISUALIZAR.ordinal());
        assertEquals(View.GONE, v.findViewById(R.id.PedidoConferenciaView_SepConcluido).getVisibility());
        assertFalse(v.findViewById(CODIGO).isEnabled());
    }

    /** Finalizar pelo menu e cancelar o diálogo já com volumes; a gravação simples não finaliza nem leva os volumes. */
    @Test
    public void finalizarCanceladoNaoFinaliza() throws Exception {
        int id = gerarConferencia(new PedidoConferenciaRetornoServidor(), 501);
        PedidoConferenciaVendaView a = abrirConferencia(PedidoConferenciaVendaView.class, id, PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal());
        for (String codigo : new String[]{CADERNO, CADERNO, CADERNO, CANETA})
            digitar(a, CODIGO, codigo);
        menu(a, R.id.menu_cadastro_finalizar);
        // Volumes are typed and the dialog is then cancelled, so the later plain save must not
        // carry them.
        finalizar("4", "Saco", DialogInterface.BUTTON_NEGATIVE);
        menu(a, R.id.menu_cadastro_salvar);
        proxima(a);
        // Status 0 with no end time and no volume, each null shown as "-" by ifnull, gives "0 -
        // -".
        assertEquals("0 - -", local("select status || ' ' || ifnull(data_hora_fim, '-') || ' ' || ifnull(quantidade_volume, '-') from pedido_conferencia where _id = " + id));
    }

    /** Lista: prioridade vazia não a derruba, cartão reusado por pedido sem conferência volta a "Não Iniciado", erro ao abrir aparece. */
    @Test
    @SuppressWarnings("unchecked")
    public void listaSemStatusEErroAoAbrir() throws Exception {
        // Order 502 is given no delivery priority and process 1; with a conference generated for
        // 501, the list should hold two rows.
        servidor.Servidor.getBanco().createStatement().execute("UPDATE PEDIDO SET PRIORIDADE_ENTREGA = NULL, PROCESSO_ATUAL = 1 WHERE ID = 502");
        gerarConferencia(new PedidoConferenciaRetornoServidor(), 501);
        PedidoConferenciaVendaConsultaView lista = abrir(PedidoConferenciaVendaConsultaView.class, null);
        esperarAte(() -> linhas(lista, RV) == 2);
        RecyclerView rv = lista(lista.getWindow().getDecorView(), RV);
        RecyclerView.ViewHolder cartao = rv.getAdapter().createViewHolder(rv, 0);
        // Row order is not fixed, so the position of the started order 501 is found first and the
        // other row is 1 minus it.
        int iniciado = "501".equals(texto(linha(lista, RV, 0), R.id.PedidoConferencia_Pedido_tvID)) ? 0 : 1;
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(cartao, iniciado);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(cartao, 1 - iniciado);
        assertEquals("Não Iniciado", texto(cartao.itemView, R.id.PedidoConferencia_Pedido_tvStatus));

        // Changing order 502's status on the server makes Iniciar fail; the test waits for an
        // error message containing "cancelado".
        servidor.Servidor.getBanco().createStatement().execute("UPDATE PEDIDO SET STATUS = 4 WHERE ID = 502");
        tocarPedido(lista, RV, R.id.PedidoConferencia_Pedido_tvID, R.id.lyPedidoConferenciaItemLayout, "502");
        escolher(R.string.submenu_iniciar);
        esperarAte(() -> mensagem() != null && mensagem().contains("cancelado"), "mensagem de erro");
    }

    /** Sair da câmera pelo voltar, confirmado, encerra o receptor da conferência. */
    @Test
    public void voltarDaCameraEncerraOReceptor() throws Exception {
        PedidoConferenciaVendaView a = abrirConferencia(PedidoConferenciaVendaView.class, gerarConferencia(new PedidoConferenciaRetornoServidor(), 501), PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal());
        a.findViewById(R.id.PedidoConferenciaFrag_imgBtnScanner).performClick();
        abrir(ConferenciaVendaBarcodeCaptureActivity.class, shadowOf(a).getNextStartedActivity()).onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        // After the confirmed exit, no receiver may still be registered for the conference
        // broadcast action.
        assertFalse(shadowOf(TestSupport.app()).hasReceiverForIntent(new Intent("conferencia_barcode_intent_filter")));
    }

    /** Dois enums para um valor: o que um lado grava/envia, o outro lê igual. */
    @Test
    public void enumsConcordam() {
        // Comparing values() as text checks that both submenu enums declare the same names in the
        // same order, so an ordinal sent by one reads back the same in the other.
        assertEquals(Arrays.toString(PedidoConferenciaEntregaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.values()),
                Arrays.toString(PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.values()));
        assertEquals(TiposComum.PedidoSeparacaoStatus.FINALIZADO.ordinal(), TiposComum.ProcessoPedidoSituacao.FINALIZADO.ordinal());
        assertEquals(TiposComum.PedidoSeparacaoStatus.INICIADO.ordinal(), TiposComum.ProcessoPedidoSituacao.INICIADO.ordinal());
        assertEquals(TiposPedido.TipoEntregaTipo.RETIRA.ordinal(), TiposPedido.ControleEntregaTipo.RETIRA.ordinal());
        assertEquals(TiposPedido.TipoEntregaTipo.TRANSPORTADORA.ordinal(), TiposPedido.ControleEntregaTipo.TRANSPORTADORA.ordinal());
        // Status enums are only compared by count, while the paired constants above are compared
        // by ordinal.
        assertEquals(TiposPedido.ConferenciaStatusTipo.values().length, TiposPedido.SeparacaoStatusTipo.values().length);
    }
}
