/*
 * Tests order separation under Robolectric against a test server, around order 502 with four
 * pencils and one backpack. It covers starting from the list, separating by typed and camera-read
 * barcodes, and concluding. It also covers a conclusion that fails while no server answers, and
 * lot entry for an item. A separation is either started through the list menu or opened straight
 * on the server by abrirSeparacao. Results are checked in both the local database (local) and the
 * server (servidor). portaServidor rewrites the device's server port and reloads the parameters so
 * the app uses the new value.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.PedidoConferenciaApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog;
import br.com.syrotix.replicador.consulta.PedidoSeparacaoRetornoServidor;

import genericFutura.bd.cadastro.ParametrosDB;

/** Separação (issue 6, item 3): pedido 502 com 4 lápis e 1 mochila. */
@RunWith(RobolectricTestRunner.class)
public class PedidoSeparacaoTest {
    private static final int RV = R.id.PedidoSeparacaoConsultaView_rvRegistros, ITENS = R.id.PedidoSeparacaoItensFrag_rvItens,
            CODIGO = R.id.PedidoSeparacaoItensFrag_edCodigoBarra;
    /**
     * Backpack barcode used for the camera read; the pencil code LAPIS comes from the static
     * import.
     */
    private static final String MOCHILA = "7890000000042";

    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor(), 1);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /** Separa tudo (lápis digitado, mochila pela câmera). */
    private static void separarTudo(PedidoSeparacaoView a) throws Exception {
        // Four typed reads of the pencil code, one per unit, then a single camera read of the
        // backpack. The assert checks that row 1 shows a count of one formatted by q.
        for (int n = 0; n < 4; n++)
            digitar(a, CODIGO, LAPIS);
        a.findViewById(R.id.PedidoSeparacaoItensFrag_imgBtnScanner).performClick();
        lerCodigo(a, MOCHILA);
        assertEquals(q(1), texto(linha(a, ITENS, 1), R.id.PedidoConferenciaItens_tvContagem));
    }

    /** Separa tudo e conclui. */
    private static void separarEConcluir(PedidoSeparacaoView a) throws Exception {
        separarTudo(a);
        a.findViewById(R.id.PedidoSeparacaoView_SepConcluido).performClick();
        // The Intent started after concluding is fetched, but its value is not used.
        proxima(a);
    }

    /** Separação do pedido 502 aberta no servidor, na tela em edição. */
    private static PedidoSeparacaoView abrirSeparacao() throws Exception {
        // Opens the separation on the server for order 502 and user 1 and waits for it with
        // executarSincrono. The returned separation id is therefore set before the Intent is
        // built.
        PedidoSeparacaoRetornoServidor r = new PedidoSeparacaoRetornoServidor();
        r.setpPedidoID(502);
        r.setpUsuarioID(1);
        r.executarSincrono();
        // The mode travels as the EDITAR ordinal, the same int form the list read puts in its
        // Intent.
        return abrir(PedidoSeparacaoView.class, new Intent(TestSupport.app(), PedidoSeparacaoView.class)
                .putExtra("id", r.getpPedidoSeparacaoID()).putExtra("operacao", PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.EDITAR.ordinal()));
    }

    /** Porta do servidor nos parâmetros do aparelho (1: nenhum servidor responde). */
    private static void portaServidor(String porta) {
        // The port is concatenated unquoted into the SQL, so callers pass a numeric string.
        // LoadParametros must follow, or the in-memory parameters would keep the old port.
        TestSupport.sql("update parametros_dispositivo set servidor_porta = " + porta);
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
    }

    /** Lista, Iniciar, separação e conclusão: a última separação aberta finaliza a etapa do pedido. */
    @Test
    public void iniciaSeparaEFinaliza() throws Exception {
        PedidoSeparacaoConsultaView lista = listaPeloMenu(R.id.menu_separacao, PedidoSeparacaoConsultaView.class, RV);
        tocarPedido(lista, RV, R.id.PedidoSeparacao_Pedido_tvID, R.id.lyPedidoSeparacaoItemLayout, "502");
        escolher(R.string.submenu_iniciar);
        Intent i = proxima(lista);
        // The id extra is the local _id, shown to belong to order 502. The same number is then
        // used as the server separation ID.
        int id = i.getIntExtra("id", 0);
        assertEquals("502", local("select fk_pedido from pedido_separacao where _id = " + id));

        separarEConcluir(abrir(PedidoSeparacaoView.class, i));
        // Server separation STATUS becomes "1", product 3 has 4.0 separated (four reads), and the
        // order's PROCESSO_STATUS becomes "1", since no other separation is open.
        assertEquals("1", servidor("SELECT STATUS FROM PEDIDO_SEPARACAO WHERE ID = " + id));
        assertEquals(4.0, Double.parseDouble(servidor("SELECT QUANTIDADE_SEPARADA FROM PEDIDO_SEPARACAO_ITEM WHERE FK_PEDIDO_SEPARACAO = " + id + " AND FK_PRODUTO = 3")), 0);
        assertEquals("1", servidor("SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 502"));
    }

    /** Aberta pela leitura do número; outra separação ainda aberta do pedido mantém a etapa em andamento. */
    @Test
    public void outraSeparacaoAbertaMantemAEtapa() throws Exception {
        PedidoSeparacaoConsultaView lista = abrir(PedidoSeparacaoConsultaView.class, null);
        Intent i = lerPedido(lista, R.id.menu_pedido_minha_separacao_barcode, "502");
        assertEquals(PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.EDITAR.ordinal(), i.getIntExtra("operacao", -1));
        // A second open separation (ID 9000, STATUS 0) of the same order is inserted before
        // concluding. PROCESSO_STATUS then stays "0" although this separation finished.
        servidor.Servidor.getBanco().createStatement().execute("INSERT INTO PEDIDO_SEPARACAO (ID, FK_PEDIDO, FK_USUARIO, STATUS) VALUES (9000, 502, 1, 0)");

        separarEConcluir(abrir(PedidoSeparacaoView.class, i));
        assertEquals("1", servidor("SELECT STATUS FROM PEDIDO_SEPARACAO WHERE ID = " + i.getIntExtra("id", 0)));
        assertEquals("0", servidor("SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 502"));
    }

    /** O servidor recusa abrir a separação (o pedido saiu da etapa): a lista mostra o motivo. */
    @Test
    public void recusaAoIniciarAparece() throws Exception {
        PedidoSeparacaoConsultaView lista = listaPeloMenu(R.id.menu_separacao, PedidoSeparacaoConsultaView.class, RV);
        // The order is moved to step 9 on the server after the list was loaded, so the start
        // request is refused; the assert only requires "etapa" in the message.
        servidor.Servidor.getBanco().createStatement().execute("UPDATE PEDIDO SET PROCESSO_ATUAL = 9 WHERE ID = 502");
        tocarPedido(lista, RV, R.id.PedidoSeparacao_Pedido_tvID, R.id.lyPedidoSeparacaoItemLayout, "502");
        escolher(R.string.submenu_iniciar);
        esperarAte(() -> mensagem() != null);
        assertTrue(mensagem(), mensagem().contains("etapa"));
    }

    /** Conclusão sem servidor falha; a gravação simples depois dela guarda a separação ainda aberta. */
    @Test
    public void gravarDepoisDeConclusaoFalhaMantemAberta() throws Exception {
        PedidoSeparacaoView a = abrirSeparacao();
        int id = a.getPedidoSeparacao().getId();
        // The saved port is read first so it can be restored. With port 1, finalizing ends in a
        // message, and the original port goes back before the plain save.
        String porta = local("select servidor_porta from parametros_dispositivo");
        separarTudo(a);
        portaServidor("1");
        menu(a, R.id.menu_cadastro_finalizar);
        esperarAte(() -> mensagem() != null);
        portaServidor(porta);
        menu(a, R.id.menu_cadastro_salvar);
        proxima(a);
        // ifnull prints the missing end time as "null", so "0 null" means the local status stayed
        // 0 with no end time. The server row also stays "0".
        assertEquals("0 null", local("select status || ' ' || ifnull(data_hora_fim, 'null') from pedido_separacao where _id = " + id));
        assertEquals("0", servidor("SELECT STATUS FROM PEDIDO_SEPARACAO WHERE ID = " + id));
    }

    /** Lotes do item (toque longo): soma acima do item é recusada; gravado, relido e renomeado (mesma quantidade) no servidor. */
    @Test
    public void lotesDoItem() throws Exception {
        PedidoSeparacaoView a = abrirSeparacao();

        Dialog d = lotes(a);
        // A quantity of 9 is above the item's total and leaves an error on the quantity field,
        // while 3 is accepted.
        gravarLote(d, "L1", "9");
        assertNotNull(((EditText) d.findViewById(R.id.NroLote_edQuantidade)).getError());
        gravarLote(d, "L1", "3");
        d.findViewById(R.id.NroLote_fabOk).performClick();
        esperarAte(() -> !d.isShowing());
        // QUANTIDADE reads back with four decimals, so 3 appears as 3.0000 on the item row queried
        // by FK_PEDIDO_ITEM 503.
        assertEquals("L1 3.0000", servidor("SELECT NRO_LOTE || ' ' || QUANTIDADE FROM PRODUTO_PEDIDO_LOTE WHERE FK_PEDIDO_ITEM = 503"));

        Dialog d2 = lotes(a);
        esperarAte(() -> lista(d2.getWindow().getDecorView(), R.id.NroLote_recyclerView).getAdapter() != null);
        // Long-clicking the saved lot loads it into the form, and gravarLote with a null quantity
        // renames it to L1B while keeping 3.
        lista(d2.getWindow().getDecorView(), R.id.NroLote_recyclerView).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        gravarLote(d2, "L1B", null);
        d2.findViewById(R.id.NroLote_fabOk).performClick();
        esperarAte(() -> !d2.isShowing());
        // LISTAGG over every lot of the item returns only "L1B 3.0000", so the rename replaced L1
        // instead of adding a second lot.
        assertEquals("L1B 3.0000", servidor("SELECT LISTAGG(NRO_LOTE || ' ' || QUANTIDADE) FROM PRODUTO_PEDIDO_LOTE WHERE FK_PEDIDO_ITEM = 503"));
    }

    /** Um lote novo não leva as datas do lote gravado antes nem as de outro lote escolhido; "1,5" é quantidade inválida. */
    @Test
    public void lotesSemDatasAlheiasEQuantidadeInvalida() throws Exception {
        Dialog d = lotes(abrirSeparacao());
        // "1,5" uses a decimal comma and is rejected with an error on the quantity field.
        gravarLote(d, "L1", "1,5");
        assertNotNull(((EditText) d.findViewById(R.id.NroLote_edQuantidade)).getError());

        d.findViewById(R.id.NroLote_getlookupDateDataFabricacao).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month index 0 matches the "-01-" expected in the final
        // query.
        data.updateDate(2025, 0, 10);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(10);
        // L1 is saved with the picked date, and L2, saved right after it, must not inherit that
        // date. Long-clicking L1 then L2 loads each into the form, and re-saving L2 must not carry
        // L1's date over.
        gravarLote(d, "L1", "1");
        gravarLote(d, "L2", "1");
        lista(d.getWindow().getDecorView(), R.id.NroLote_recyclerView).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        lista(d.getWindow().getDecorView(), R.id.NroLote_recyclerView).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        gravarLote(d, "L2", null);
        d.findViewById(R.id.NroLote_fabOk).performClick();
        esperarAte(() -> !d.isShowing());
        // Lots are listed by number with '-' for a null fabrication date, so "L2 -" proves L2 has
        // no date.
        assertEquals("L1 2025-01-10|L2 -", servidor("SELECT LISTAGG(NRO_LOTE || ' ' || COALESCE(CAST(DATA_FABRICACAO AS VARCHAR), '-'), '|') "
                + "WITHIN GROUP (ORDER BY NRO_LOTE) FROM PRODUTO_PEDIDO_LOTE WHERE FK_PEDIDO_ITEM = 503"));
    }

    private static Dialog lotes(PedidoSeparacaoView a) {
        // Long-clicking item row 0 opens the lot dialog, and the most recent dialog is returned
        // after a short wait.
        linha(a, ITENS, 0).performLongClick();
        TestSupport.esperar(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Preenche o lote (quantidade null mantém a do lote escolhido) e grava na lista. */
    private static void gravarLote(Dialog d, String nro, String quantidade) throws Exception {
        // The wait for the adapter comes first so the fields are filled only once the dialog's
        // list is set up.
        esperarAte(() -> lista(d.getWindow().getDecorView(), R.id.NroLote_recyclerView).getAdapter() != null);
        ((EditText) d.findViewById(R.id.NroLote_edNroLote)).setText(nro);
        if (quantidade != null)
            ((EditText) d.findViewById(R.id.NroLote_edQuantidade)).setText(quantidade);
        // The server is only queried after the OK button, so a gravar click alone is not checked
        // against the server.
        d.findViewById(R.id.NroLote_btnGravarItem).performClick();
        TestSupport.esperar(100);
    }
}
