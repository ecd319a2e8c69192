/*
 * Tests product lists across their screens: the consultation screens with filters and a submenu,
 * the cadastro screens that add items by typed code or by camera reading, and sending a list to
 * the server. setUp starts a server and passes it to preparar. The statically imported ListasApoio
 * helpers (menu, linhas, linha, texto, confirmar, escolher, opcoes, contar, esperarAte, cadastro)
 * drive the screens and query the device database. Lists are inserted locally through listas with
 * a tipo and an empresa. The label screen shows tipo 0 lists, new balanço lists are stored with
 * tipo 1, and the smart-purchase screen is used with a tipo 2 list. Negative ids mark lists and
 * items not yet sent, and the send test checks that they become positive.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.sql;
import static br.com.syrotix.view.ListasApoio.*;
import static futura.android.dialog.SubMenuDialog.SubMenuTipo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.barcodereader.ui.cameraNew.ListaEtiquetaBarcodeCaptureActivity;
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.model.produto.ProdutoLista;

import futura.android.util.br.customizacoes.Getlookup;

import java.sql.ResultSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProdutoListaTest {
    /**
     * RV is the consultation screens' recycler, and ITEM is the row layout whose click opens a
     * list's submenu.
     */
    private static final int RV = R.id.ConsultaView_rvRegistros, ITEM = R.id.lyListaImpressaoItemLayout;

    @Before
    public void setUp() throws Exception {
        // The value returned by iniciarServidor is what preparar receives; tearDown stops that
        // server after each test.
        preparar(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Takes only the VALUES tail, so callers pass tuples in the order (_id, descricao, tipo,
     * fk_empresa, data_hora).
     */
    private static void listas(String valores) {
        sql("insert into produto_lista (_id, descricao, tipo, fk_empresa, data_hora) values " + valores);
    }

    /**
     * Types a code and clicks add; the quantity field keeps whatever it already held.
     */
    private static void digitar(ListaEtiquetaCadastroView a, String codigo) {
        ((EditText) a.findViewById(R.id.ProdutoListaCadastroItens_edCodigo)).setText(codigo);
        a.findViewById(R.id.ProdutoListaCadastroItens_btnAdicionar).performClick();
    }

    /**
     * Saving finishes asynchronously, so this waits for the next started activity. peek leaves
     * that intent in place for the caller to fetch with getNextStartedActivity.
     */
    private static void salvar(ListaEtiquetaCadastroView a) throws InterruptedException {
        menu(a, R.id.menu_cadastro_salvar);
        esperarAte(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    /** Listas de um tipo e da empresa do aparelho; filtros de descrição e empresa; limpar volta ao padrão. */
    @Test
    public void listaFiltraELimpa() {
        // Only lists 5 and 6 have both tipo 0 and empresa 1, which is why the screen opens with 2
        // rows.
        listas("(5, 'Gôndola', 0, 1, '2025-07-01'), (6, 'Promoção', 0, 1, '2025-07-02'), (7, 'Vitrine', 0, 2, '2025-07-02'), (8, 'Contagem', 1, 1, '2025-07-03')");
        ProdutoListaEtiquetaConsultaView a = Robolectric.buildActivity(ProdutoListaEtiquetaConsultaView.class).setup().get();
        assertEquals(2, linhas(a, RV));

        menu(a, R.id.menu_produto_lista_filtros);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.ListaImpressaoFiltros_edDescricao)).setText("promo");
        // "promo" matches only 'Promoção', so the description filter ignores case and matches part
        // of the text.
        confirmar();
        assertEquals(1, linhas(a, RV));
        assertEquals("Promoção", texto(linha(a, RV, 0), R.id.ListaImpressao_Pedido_tvCliente));

        // The second filter clears the description and sets empresa 2, which leaves only list 7;
        // that empresa's name shows as "Loja Norte".
        menu(a, R.id.menu_produto_lista_filtros);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.ListaImpressaoFiltros_edDescricao)).setText("");
        ((Getlookup) d.findViewById(R.id.ListaImpressaoFiltros_getlookupEmpresa)).getEditText().setText("2");
        confirmar();
        assertEquals("Loja Norte", texto(linha(a, RV, 0), R.id.ListaImpressao_Pedido_tvEmpresa));
        assertEquals(1, linhas(a, RV));

        // Clearing returns to the default filter of tipo 0 and the device's empresa 1, so lists 5
        // and 6 show again.
        menu(a, R.id.menu_produto_lista_limpar);
        assertEquals(2, linhas(a, RV));
    }

    /** Balanço novo: gravado com tipo, empresa e descrição padrão; a consulta reabre o submenu dele e mantém a empresa. */
    @Test
    public void novoBalancoGravaEVolta() throws Exception {
        // Id 0 with NOVO opens an empty balanço cadastro.
        ProdutoListaBalancoCadastroView a = cadastro(ProdutoListaBalancoCadastroView.class, NOVO, 0);
        ((EditText) a.findViewById(R.id.ProdutoListaCadastroItens_edQuantidade)).setText("3");
        digitar(a, CADERNO);
        salvar(a);
        Intent volta = shadowOf(a).getNextStartedActivity();
        assertEquals(ProdutoListaBalancoConsultaView.class.getName(), volta.getComponent().getClassName());
        int id = volta.getIntExtra("id", 0);
        // The new list is stored with a negative _id, tipo 1, empresa 1 and the default balanço
        // description.
        assertEquals(1, contar("select count(*) from produto_lista where _id = " + id + " and _id < 0 and tipo = 1 and fk_empresa = 1 and descricao = 'FUTURA MOBILE - Balanço'"));
        // CADERNO resolves to product 1 and keeps the quantity 3 typed before it.
        assertEquals(1, contar("select count(*) from produto_lista_item where fk_produto_lista = " + id + " and fk_produto = 1 and quantidade = 3"));

        listas("(8, 'Contagem', 1, 1, '2025-07-01'), (9, 'Norte', 1, 2, '2025-07-01')");
        // The consultation receives volta through newIntent, which reopens the saved list's
        // submenu, so its options include editar.
        ProdutoListaBalancoConsultaView c = Robolectric.buildActivity(ProdutoListaBalancoConsultaView.class).setup().newIntent(volta).get();
        assertTrue(opcoes().contains(a.getString(R.string.uilib_submenu_editar)));
        assertEquals(1, linhas(c, RV));
        menu(c, R.id.menu_produto_lista_filtros);
        confirmar();
        assertEquals(2, linhas(c, RV));
    }

    /** Câmera aberta pelo cadastro, com o lápis já incluído. */
    private static ListaEtiquetaBarcodeCaptureActivity camera(ProdutoListaEtiquetaCadastroView a) {
        // Adding LAPIS first means the reader opens already showing one included row.
        digitar(a, LAPIS);
        a.findViewById(R.id.ProdutoListaCadastroItens_btnScanner).performClick();
        return Robolectric.buildActivity(ListaEtiquetaBarcodeCaptureActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /** Itens lidos pela câmera: os já incluídos aparecem apagados, os lidos voltam somados por produto. */
    @Test
    public void itensPorLeitura() throws Exception {
        ProdutoListaEtiquetaCadastroView a = cadastro(ProdutoListaEtiquetaCadastroView.class, NOVO, 0);
        ListaEtiquetaBarcodeCaptureActivity leitor = camera(a);
        // The single row is the pencil already included in the cadastro.
        assertEquals(1, linhas(leitor, R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos));
        leitor.onCodigoLido(CADERNO);
        leitor.onCodigoLido(CADERNO);
        TestSupport.esperar(100);
        // Three rows result: the pencil plus one row for each of the two CADERNO reads.
        assertEquals(3, linhas(leitor, R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos));
        leitor.findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_fabConcluido).performClick();
        TestSupport.esperar(100);

        // Once the reading is finished, the two reads are merged into one item for product 1 with
        // quantity 2, next to the pencil.
        assertEquals(2, a.getProdutoLista().getItemCount());
        assertEquals(Integer.valueOf(1), a.getProdutoLista().getItem(1).getProdutoInteger());
        assertEquals(2f, a.getProdutoLista().getItem(1).getQuantidade(), 0f);

        // a leitura traz o cadastro de volta por um Intent novo; gravada, a lista volta à consulta como sem leitura
        a.onNewIntent(shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.ProdutoListaCadastroGeral_edDescricao)).setText("Vitrine");
        salvar(a);
        // The return to the consultation carries manutencao_cadastro, the flag used when there was
        // no camera reading.
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("manutencao_cadastro", false));
    }

    /** Linha reaproveitada para um item já incluído não edita; voltar da câmera encerra o receptor sem reabrir o cadastro. */
    @Test
    public void leituraReaproveitadaEVoltar() throws Exception {
        ProdutoListaEtiquetaCadastroView a = cadastro(ProdutoListaEtiquetaCadastroView.class, NOVO, 0);
        // The receiver filter name is passed so the helper can check that the receiver is closed
        // on leaving the camera. Afterwards the cadastro starts no activity.
        lerReaproveitarEVoltar(camera(a), R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos, "lista_etiqueta_barcode_intent_filter");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Visualizar não deixa alterar; editar troca descrição e itens de uma lista pendente. */
    @Test
    public void visualizaEEdita() throws Exception {
        // A negative id makes list -3 pending, which is what allows it to be edited later in this
        // test.
        listas("(-3, 'Gôndola', 0, 1, '2025-07-01')");
        sql("insert into produto_lista_item (_id, fk_produto_lista, fk_produto, quantidade) values (-4, -3, 2, 5)");
        ProdutoListaEtiquetaCadastroView v = cadastro(ProdutoListaEtiquetaCadastroView.class, VISUALIZAR, -3);
        EditText descricao = v.findViewById(R.id.ProdutoListaCadastroGeral_edDescricao);
        assertEquals("Gôndola", descricao.getText().toString());
        assertFalse(descricao.isEnabled());
        assertFalse(v.findViewById(R.id.ProdutoListaCadastroItens_btnAdicionar).isEnabled());

        ProdutoListaEtiquetaCadastroView a = cadastro(ProdutoListaEtiquetaCadastroView.class, EDITAR, -3);
        ((EditText) a.findViewById(R.id.ProdutoListaCadastroGeral_edDescricao)).setText("Gôndola 2");
        // The existing item -4 is removed before CADERNO is added, so only product 1 remains.
        linha(a, R.id.ProdutoListaCadastroItens_rvItens, 0).findViewById(R.id.ProdutoListaItem_btnRemover).performClick();
        digitar(a, CADERNO);
        salvar(a);
        assertEquals(1, contar("select count(*) from produto_lista where _id = -3 and descricao = 'Gôndola 2'"));
        assertEquals(1, contar("select count(*) from produto_lista_item where fk_produto_lista = -3 and fk_produto = 1"));
        assertEquals(0, contar("select count(*) from produto_lista_item where _id = -4"));
    }

    /** Ler a lista com os itens não deixa cursor do banco aberto. */
    @Test
    public void leituraDosItensFechaOCursor() throws Exception {
        listas("(-3, 'Gôndola', 0, 1, '2025-07-01')");
        sql("insert into produto_lista_item (_id, fk_produto_lista, fk_produto, quantidade) values (-4, -3, 2, 5)");
        // The CloseGuard error count is taken as a baseline just before the read, so errors from
        // earlier work don't count. An equal count afterwards is what the test checks.
        int abertos = ShadowCloseGuard.getErrors().size();
        ProdutoLista lista = new ProdutoLista();
        // getProdutoLista fills the ProdutoLista passed to it instead of returning a new one.
        ProdutoListaDB.getInstance().getProdutoLista(-3, lista);
        assertEquals(1, lista.getProdutoListaItens().size());
        assertEquals(abertos, ShadowCloseGuard.getErrors().size());
    }

    /** Excluir pelo submenu: lista e itens saem do aparelho. */
    @Test
    public void excluiLista() {
        // List -3 has tipo 2, the tipo shown on the smart-purchase screen.
        listas("(-3, 'Compra', 2, 1, '2025-07-01')");
        sql("insert into produto_lista_item (_id, fk_produto_lista, fk_produto) values (-4, -3, 2)");
        ProdutoListaCompraInteligenteConsultaView a = Robolectric.buildActivity(ProdutoListaCompraInteligenteConsultaView.class).setup().get();
        // Clicking the row opens the submenu; escolher picks excluir and confirmar accepts the
        // confirmation prompt.
        linha(a, RV, 0).findViewById(ITEM).performClick();
        escolher(a, R.string.uilib_submenu_excluir);
        confirmar();
        assertEquals(0, linhas(a, RV));
        assertEquals(0, contar("select count(*) from produto_lista_item"));
    }

    /** Enviar uma lista: o servidor grava lista e itens, o aparelho troca os ids e a lista fica enviada. */
    @Test
    public void enviaListaAoServidor() throws Exception {
        // A pending list -1 with two pending items, -1 and -2.
        listas("(-1, 'Etiquetas julho', 0, 1, '2025-07-01')");
        sql("insert into produto_lista_item (_id, fk_produto_lista, fk_produto, quantidade) values (-1, -1, 1, 4), (-2, -1, 2, 6)");
        ProdutoListaEtiquetaConsultaView a = Robolectric.buildActivity(ProdutoListaEtiquetaConsultaView.class).setup().get();
        linha(a, RV, 0).findViewById(ITEM).performClick();
        escolher(a, R.string.uilib_submenu_enviar_cloud);
        // The wait ends when the local list has a positive _id and no message is showing.
        esperarAte(() -> contar("select count(*) from produto_lista where _id > 0") == 1 && mensagem() == null);

        // Reads the server database directly over JDBC and counts the items joined to the list
        // with that description.
        ResultSet rs = servidor.Servidor.getBanco().createStatement().executeQuery("SELECT L.ID, COUNT(I.ID) N FROM PRODUTO_LISTA L"
                + " JOIN PRODUTO_LISTA_ITEM I ON (I.FK_PRODUTO_LISTA = L.ID) WHERE L.DESCRICAO = 'Etiquetas julho' GROUP BY L.ID");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt("N"));
        // The local items now have positive ids and point to the server's list id.
        assertEquals(2, contar("select count(*) from produto_lista_item where _id > 0 and fk_produto_lista = " + rs.getInt("ID")));
        linha(a, RV, 0).findViewById(ITEM).performClick();
        // Once a list has been sent, its submenu offers only visualizar.
        assertEquals(Arrays.asList(a.getString(R.string.uilib_submenu_visualizar)), opcoes());
    }

    /** Ações do submenu conforme o status de envio de cada lista. */
    @Test
    public void submenuConformeEnvio() {
        // Four lists in different send states: A has a negative id, B is sent but holds the
        // pending item -5, C holds the sent item 20, and D has no items.
        listas("(-1, 'A', 0, 1, '2025-07-01'), (10, 'B', 0, 1, '2025-07-01'), (11, 'C', 0, 1, '2025-07-01'), (12, 'D', 0, 1, '2025-07-01')");
        // The change row references item 20 of list 11, so C differs from D in conferirSubmenus.
        sql("insert into produto_lista_item (_id, fk_produto_lista, fk_produto) values (-5, 10, 1), (20, 11, 1)",
                "insert into change (table_name, pk_value, pk_master_value, operacao) values ('produto_lista_item', 20, 11, 1)");
        conferirSubmenus(Robolectric.buildActivity(ProdutoListaEtiquetaConsultaView.class).setup().get(), RV, ITEM);
    }
}
