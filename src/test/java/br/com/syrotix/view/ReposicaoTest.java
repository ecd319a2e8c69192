/*
 * Tests the replenishment screens: the list activity with date filter, per-status submenu, delete
 * and send to the server, and the entry activity in new, view and edit modes, including barcode
 * reading. setUp prepares the device against a fresh test server through ListasApoio.preparar, and
 * tearDown stops the server; envioSemServidorAvisa stops it early. Rows are seeded by SQL, with
 * negative ids for reposições that exist only on the device and positive ids for ids the server
 * has assigned. Static helpers from ListasApoio read list rows, open menus, pick submenu options
 * and query counts.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.sql;
import static br.com.syrotix.view.ListasApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.barcodereader.ui.cameraNew.ReposicaoBarcodeCaptureActivity;
import br.com.syrotix.bd.produto.ReposicaoDB;
import br.com.syrotix.model.produto.Reposicao;

import futura.android.dialog.SubMenuDialog;

import java.sql.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class ReposicaoTest {
    /**
     * Id of the RecyclerView on the list activity, shared by the list tests.
     */
    private static final int RV = R.id.ConsultaView_rvRegistros;

    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Opens the entry activity in the given submenu mode for the given reposição id; the tests
     * pass 0 for a new one.
     */
    private static ReposicaoCadastroView cadastro(SubMenuDialog.SubMenuTipo operacao, int id) {
        return ListasApoio.cadastro(ReposicaoCadastroView.class, operacao, id);
    }

    private static void reposicoes(String valores) {
        // valores is a comma-separated list of (id, company, requester, timestamp) tuples appended
        // to a single insert.
        sql("insert into reposicao (_id, fk_empresa, fk_solicitador, data_hora) values " + valores);
    }

    private static void digitar(ReposicaoCadastroView a, String codigo) {
        ((EditText) a.findViewById(R.id.ReposicaoCadastroView_edCodigo)).setText(codigo);
        // Each click adds the typed code as one unit, so typing the same code twice yields
        // quantity 2.
        a.findViewById(R.id.ReposicaoCadastroView_btnAdicionar).performClick();
    }

    /** Reposições da empresa do aparelho, as mais novas primeiro; filtro por período; limpar volta tudo. */
    @Test
    public void listaFiltraELimpa() {
        reposicoes("(5, 1, 1, '2025-07-01 09:00:00'), (6, 1, 1, '2025-07-10 09:00:00'), (7, 2, 1, '2025-07-11 09:00:00')");
        ReposicaoConsultaView a = Robolectric.buildActivity(ReposicaoConsultaView.class).setup().get();
        // Reposição 7 belongs to company 2, so only 5 and 6 of the device's company 1 appear; they
        // are sorted newest first, so 6 leads.
        assertEquals(2, linhas(a, RV));
        assertEquals("6", texto(linha(a, RV, 0), R.id.Reposicao_Pedido_tvID));
        assertEquals("João", texto(linha(a, RV, 0), R.id.Reposicao_Pedido_tvCliente));

        menu(a, R.id.menu_reposicao_filtros);
        View filtros = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        filtros.findViewById(R.id.ReposicaoFiltros_getlookupDateFinal).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 6 is the seventh month; the chosen final date falls
        // between the timestamps of reposições 5 and 6, which leaves only 5.
        data.updateDate(2025, 6, 5);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback fill the filter field before the filter dialog is confirmed.
        TestSupport.esperar(10);
        // button1 is the positive button of the filter dialog.
        filtros.findViewById(android.R.id.button1).performClick();
        assertEquals(1, linhas(a, RV));
        assertEquals("5", texto(linha(a, RV, 0), R.id.Reposicao_Pedido_tvID));

        menu(a, R.id.menu_reposicao_limpar);
        // Clearing drops the period filter and both rows return.
        assertEquals(2, linhas(a, RV));
    }

    /** Nova reposição: cabeçalho do aparelho, produtos digitados somados; volta à consulta com o submenu dela. */
    @Test
    public void novaReposicaoGravaEVolta() throws Exception {
        ReposicaoCadastroView a = cadastro(SubMenuDialog.SubMenuTipo.NOVO, 0);
        assertEquals("Loja Centro", texto(a.getWindow().getDecorView(), R.id.ReposicaoCadastroView_tvEmpresa));
        assertEquals("João", texto(a.getWindow().getDecorView(), R.id.ReposicaoCadastroView_tvSolicitador));
        digitar(a, CADERNO);
        // The second read of the same code adds to the existing line instead of creating another.
        digitar(a, CADERNO);
        menu(a, R.id.menu_cadastro_salvar);

        Intent volta = shadowOf(a).getNextStartedActivity();
        assertEquals(ReposicaoConsultaView.class.getName(), volta.getComponent().getClassName());
        int id = volta.getIntExtra("id", 0);
        assertEquals(1, volta.getIntExtra("empresa_id", 0));
        // New reposições are saved with a negative id, status 0 and the device's company and
        // requester, both 1.
        assertEquals(1, contar("select count(*) from reposicao where _id = " + id + " and _id < 0 and fk_empresa = 1 and fk_solicitador = 1 and status = 0"));
        // CADERNO is product 1, and the two reads were summed into one item of quantity 2.
        assertEquals(1, contar("select count(*) from reposicao_item where fk_reposicao = " + id + " and fk_produto = 1 and quantidade = 2"));

        // Delivering the returned intent to a fresh list activity opens the submenu of the saved
        // reposição, which offers edit.
        Robolectric.buildActivity(ReposicaoConsultaView.class).setup().newIntent(volta);
        assertTrue(opcoes().contains(a.getString(R.string.uilib_submenu_editar)));
    }

    /** Produtos lidos pela câmera entram na reposição, somados aos já incluídos. */
    @Test
    public void produtosPorLeitura() {
        ReposicaoCadastroView a = cadastro(SubMenuDialog.SubMenuTipo.NOVO, 0);
        // The typed LAPIS is already an item when the camera opens, so the LAPIS read below adds
        // to it.
        digitar(a, LAPIS);
        a.findViewById(R.id.ReposicaoCadastroView_btnScanner).performClick();
        // That intent is reused to build the scanner activity, which shows the same requester as
        // the entry screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        ReposicaoBarcodeCaptureActivity leitor = Robolectric.buildActivity(ReposicaoBarcodeCaptureActivity.class, i).setup().get();
        assertEquals("João", texto(leitor.getWindow().getDecorView(), R.id.ReposicaoBarcodeCaptureActivity_tvUsuario));
        leitor.onCodigoLido(LAPIS);
        leitor.onCodigoLido(CADERNO);
        // Waits for the reads to be processed before pressing done; the second wait lets the
        // result reach the entry activity.
        TestSupport.esperar(100);
        leitor.findViewById(R.id.ReposicaoBarcodeCaptureActivity_fabConcluido).performClick();
        TestSupport.esperar(100);

        assertEquals(2, linhas(a, R.id.ReposicaoCadastroView_rvItens));
        // The typed LAPIS plus the scanned one give 2 units on the first line, shown with two
        // decimals and a comma; CADERNO is the second line.
        assertEquals("2,00", texto(linha(a, R.id.ReposicaoCadastroView_rvItens, 0), R.id.ProdutoListaItem_tvQuantidade));
        assertEquals("Caderno", texto(linha(a, R.id.ReposicaoCadastroView_rvItens, 1), R.id.ProdutoListaItem_tvDescricao));
    }

    /** Linha reaproveitada para um produto já incluído não edita; voltar da câmera encerra o receptor do cadastro. */
    @Test
    public void leituraReaproveitadaEVoltar() {
        ReposicaoCadastroView a = cadastro(SubMenuDialog.SubMenuTipo.NOVO, 0);
        digitar(a, LAPIS);
        a.findViewById(R.id.ReposicaoCadastroView_btnScanner).performClick();
        // The shared helper receives the scanner's product list id and the name of the entry
        // activity's receiver filter.
        lerReaproveitarEVoltar(Robolectric.buildActivity(ReposicaoBarcodeCaptureActivity.class, shadowOf(a).getNextStartedActivity()).setup().get(),
                R.id.ReposicaoBarcodeCaptureActivity_rvProdutos, "reposicao_barcode_intent_filter");
    }

    /** Visualizar só mostra; editar inclui e remove produtos e grava. */
    @Test
    public void visualizaEEdita() {
        reposicoes("(-2, 1, 1, '2025-07-01 09:00:00')");
        // Item -3 holds product 2, which the list shows as Lápis.
        sql("insert into reposicao_item (_id, fk_reposicao, fk_produto, quantidade) values (-3, -2, 2, 4)");
        ReposicaoCadastroView v = cadastro(SubMenuDialog.SubMenuTipo.VISUALIZAR, -2);
        // View mode hides the code-entry area.
        assertEquals(View.GONE, v.findViewById(R.id.ReposicaoCadastroView_lyDigitacao).getVisibility());
        assertEquals("Lápis", texto(linha(v, R.id.ReposicaoCadastroView_rvItens, 0), R.id.ProdutoListaItem_tvDescricao));

        ReposicaoCadastroView a = cadastro(SubMenuDialog.SubMenuTipo.EDITAR, -2);
        // Removes the only item (-3) before CADERNO is added.
        linha(a, R.id.ReposicaoCadastroView_rvItens, 0).findViewById(R.id.ProdutoListaItem_btnRemover).performClick();
        digitar(a, CADERNO);
        menu(a, R.id.menu_cadastro_salvar);
        // Saving deleted the removed item row and stored CADERNO, product 1, under reposição -2.
        assertEquals(0, contar("select count(*) from reposicao_item where _id = -3"));
        assertEquals(1, contar("select count(*) from reposicao_item where fk_reposicao = -2 and fk_produto = 1"));
    }

    /** Ler a reposição com os itens não deixa cursor do banco aberto. */
    @Test
    public void leituraDosItensFechaOCursor() throws Exception {
        reposicoes("(-2, 1, 1, '2025-07-01 09:00:00')");
        sql("insert into reposicao_item (_id, fk_reposicao, fk_produto, quantidade) values (-3, -2, 2, 4)");
        // Counts the close-guard errors already reported, so only new ones raised by the read are
        // compared.
        int abertos = ShadowCloseGuard.getErrors().size();
        Reposicao reposicao = new Reposicao();
        ReposicaoDB.getInstance().getReposicao(-2, reposicao);
        assertEquals(1, reposicao.getReposicaoItens().size());
        // An unclosed cursor would add a close-guard error and raise the count.
        assertEquals(abertos, ShadowCloseGuard.getErrors().size());
    }

    /** Excluir pelo submenu: reposição e itens saem do aparelho. */
    @Test
    public void excluiReposicao() {
        reposicoes("(-2, 1, 1, '2025-07-01 09:00:00')");
        sql("insert into reposicao_item (_id, fk_reposicao, fk_produto, quantidade) values (-3, -2, 2, 4)");
        ReposicaoConsultaView a = Robolectric.buildActivity(ReposicaoConsultaView.class).setup().get();
        // Clicking the row opens its submenu.
        linha(a, RV, 0).findViewById(R.id.lyReposicaoItemLayout).performClick();
        escolher(a, R.string.uilib_submenu_excluir);
        confirmar();
        assertEquals(0, linhas(a, RV));
        // The items went away with the reposição, leaving the item table empty.
        assertEquals(0, contar("select count(*) from reposicao_item"));
    }

    /** Enviar: o servidor grava reposição e itens; no aparelho os ids viram os do servidor. */
    @Test
    public void enviaReposicaoAoServidor() throws Exception {
        reposicoes("(-2, 1, 1, '2025-07-01 09:00:00')");
        // The two items hold 4 + 1 units, so the server total below is 5.
        sql("insert into reposicao_item (_id, fk_reposicao, fk_produto, quantidade) values (-3, -2, 2, 4), (-4, -2, 1, 1)");
        ReposicaoConsultaView a = Robolectric.buildActivity(ReposicaoConsultaView.class).setup().get();
        linha(a, RV, 0).findViewById(R.id.lyReposicaoItemLayout).performClick();
        escolher(a, R.string.uilib_submenu_enviar_cloud);
        // The send completes asynchronously; the test waits until the local reposição has a
        // positive id and no dialog is open.
        esperarAte(() -> contar("select count(*) from reposicao where _id > 0") == 1 && mensagem() == null);

        ResultSet rs = servidor.Servidor.getBanco().createStatement().executeQuery(
                "SELECT R.ID, R.FK_SOLICITADOR, SUM(I.QUANTIDADE) Q FROM REPOSICAO R JOIN REPOSICAO_ITEM I ON (I.FK_REPOSICAO = R.ID) GROUP BY R.ID, R.FK_SOLICITADOR");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("FK_SOLICITADOR"));
        assertEquals(5, rs.getInt("Q"));
        // Both local items now carry positive ids and point to the server's reposição id.
        assertEquals(2, contar("select count(*) from reposicao_item where _id > 0 and fk_reposicao = " + rs.getInt("ID")));
        assertEquals(1, linhas(a, RV));
    }

    /** Sem servidor: o envio avisa o erro e a lista, consultada de novo, mostra a reposição ainda pendente. */
    @Test
    public void envioSemServidorAvisa() throws Exception {
        reposicoes("(-2, 1, 1, '2025-07-01 09:00:00')");
        // The server is stopped before the list opens, so the send cannot reach it.
        TestSupport.pararServidor();
        ReposicaoConsultaView a = Robolectric.buildActivity(ReposicaoConsultaView.class).setup().get();
        linha(a, RV, 0).findViewById(R.id.lyReposicaoItemLayout).performClick();
        escolher(a, R.string.uilib_submenu_enviar_cloud);
        esperarAte(() -> a.getString(R.string.ErroEnviarReposicao).equals(mensagem()));
        // The row keeps its local id -2, so it is still pending.
        assertEquals("-2", texto(linha(a, RV, 0), R.id.Reposicao_Pedido_tvID));
    }

    /** Enquanto a reposição vai ao servidor a lista não lê o cursor fechado: rolar até o fim não quebra. */
    @Test
    public void rolarDuranteOEnvio() throws Exception {
        // Builds ids -1 to -100, all for company 1 and requester 1, giving 100 rows.
        StringBuilder valores = new StringBuilder("(-1, 1, 1, '2025-07-01')");
        for (int i = 2; i <= 100; i++)
            valores.append(", (-").append(i).append(", 1, 1, '2025-07-01')");
        reposicoes(valores.toString());
        ReposicaoConsultaView a = Robolectric.buildActivity(ReposicaoConsultaView.class).setup().get();
        linha(a, RV, 0).findViewById(R.id.lyReposicaoItemLayout).performClick();
        // Picks send by its index among the submenu options, then scrolls while the send is still
        // running.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcoes().indexOf(a.getString(R.string.uilib_submenu_enviar_cloud)));
        lista(a, RV).scrollToPosition(99);
        // The list is read again after the scroll, so it is exercised at its end during the send.
        lista(a, RV);
        // The test passes once the list shows all 100 rows again.
        esperarAte(() -> linhas(a, RV) == 100);
    }

    /** Submenu por status: só a reposição pendente se edita ou exclui; enviada só se vê. */
    @Test
    public void submenuConformeEnvio() {
        // -1 exists only on the device, 10 has an item with local id -5, 11 has a pending change
        // entry, and 12 has nothing pending; together they cover the submenu cases
        // conferirSubmenus checks.
        reposicoes("(-1, 1, 1, '2025-07-04'), (10, 1, 1, '2025-07-03'), (11, 1, 1, '2025-07-02'), (12, 1, 1, '2025-07-01')");
        sql("insert into reposicao_item (_id, fk_reposicao, fk_produto) values (-5, 10, 1)",
                "insert into change (table_name, pk_value, operacao) values ('reposicao', 11, 1)");
        conferirSubmenus(Robolectric.buildActivity(ReposicaoConsultaView.class).setup().get(), RV, R.id.lyReposicaoItemLayout);
    }
}
