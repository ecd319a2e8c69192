/*
 * Robolectric tests of LixeiraView. It lists records from five modules (orders, label lists,
 * stock-count lists, purchase lists and replenishments) in one RecyclerView, filters them by send
 * status and company, and deletes the marked ones. setUp seeds company 1 with seven records and
 * company 2 with one, then opens the screen. The helpers drive the filter dialog and the delete
 * button. Deletion finishes in the background, so the tests wait on the marked count before
 * reading the list again.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.sql;
import static br.com.syrotix.view.ListasApoio.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.controle.ControleActivityFuturaMobile;

import futura.android.util.br.customizacoes.Getlookup;

@RunWith(RobolectricTestRunner.class)
public class LixeiraTest {
    /**
     * Id of the result list, passed to the shared ListasApoio helpers on every read.
     */
    private static final int RV = R.id.LixeiraView_rvRegistros;
    /**
     * A new screen is opened in setUp for each test, so marks and filters never carry over.
     */
    private LixeiraView a;

    /** Da empresa 1: venda, etiqueta pendente e enviada, balanço pendente e com alteração, compra, reposição; uma etiqueta da empresa 2. */
    @Before
    public void setUp() throws Exception {
        preparar(1);
        // With company 1 as the default filter, the expected rows are, in order: order -1, label
        // list -1, label list 41, count -2, recount 40, purchase -3, replenishment -1. Recount 40
        // has a change row on its item 50. Vitrine (30) belongs to company 2.
        sql("insert into cadastro (_id, fantasia, chk_cliente, status) values (3, 'Cliente Ana', 1, 0)",
                "insert into tipo_pedido (_id, descricao, tipo) values (1, 'Venda', 0)",
                "insert into pedido (_id, nro_pedido, fk_empresa, fk_cadastro, fk_tipo_pedido, data_emissao, total_pedido) values (-1, '77', 1, 3, 1, '2025-07-01', 25)",
                "insert into pedido_item (_id, fk_pedido, fk_produto) values (-1, -1, 1)",
                "insert into produto_lista (_id, descricao, tipo, data_hora, fk_empresa) values (-1, 'Etiquetas', 0, '2025-07-01 10:00:00', 1),"
                        + " (41, 'Enviada', 0, '2025-07-01 10:00:00', 1), (-2, 'Contagem', 1, '2025-07-01 10:00:00', 1),"
                        + " (40, 'Recontagem', 1, '2025-07-01 10:00:00', 1), (-3, 'Compra', 2, '2025-07-01 10:00:00', 1), (30, 'Vitrine', 0, '2025-07-01 10:00:00', 2)",
                "insert into produto_lista_item (_id, fk_produto_lista, fk_produto) values (-5, -1, 1), (50, 40, 1)",
                "insert into change (table_name, pk_value, pk_master_value, operacao) values ('produto_lista_item', 50, 40, 1)",
                "insert into reposicao (_id, fk_empresa, fk_solicitador, data_hora) values (-1, 1, 1, '2025-07-01 09:00:00')",
                "insert into reposicao_item (_id, fk_reposicao, fk_produto) values (-2, -1, 2)");
        // setup() runs the activity's creation, so every insert must come before this line.
        a = Robolectric.buildActivity(LixeiraView.class).setup().get();
    }

    /**
     * Reads a TextView inside the row at the given adapter position, after the list has been
     * measured and laid out.
     */
    private String texto(int posicao, int id) {
        return ListasApoio.texto(linha(a, RV, posicao), id);
    }

    /**
     * Sets the status spinner by position and types the company code into the lookup. The positive
     * button applies both values at once.
     */
    private void filtrar(int status, String empresa) {
        menu(a, R.id.menu_lixeira_filtros);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.LixeiraFiltros_spStatusEnvio)).setSelection(status);
        ((Getlookup) d.findViewById(R.id.LixeiraFiltros_getlookupEmpresa)).getEditText().setText(empresa);
        // Lets main-thread work triggered by the typed company run before the dialog is confirmed.
        TestSupport.esperar(100);
        confirmar();
    }

    /**
     * Deletion does not finish on the click. Waiting until no record is marked keeps the next list
     * read from seeing old rows.
     */
    private void excluirMarcados() throws InterruptedException {
        a.findViewById(R.id.LixeiraView_fabExcluir).performClick();
        confirmar();
        esperarAte(() -> a.mLixeiraControle.getQuantMarcados() == 0);
    }

    /** Os cinco módulos num só resultado, cada um no seu card, com o status de envio por extenso. */
    @Test
    public void listaOsCincoModulos() {
        // Seven company-1 records. Vitrine is kept out by the default company filter.
        assertEquals(7, linhas(a, RV));
        assertEquals("Cliente Ana", texto(0, R.id.LixeiraItem_Pedido_tvCliente));
        // Order -1 is expected to show as awaiting send.
        assertEquals(a.getString(R.string.AguardandoEnvio), texto(0, R.id.LixeiraItem_Pedido_tvStatusEnvio));
        assertEquals(a.getString(R.string.listas_enviado), texto(2, R.id.LixeiraItem_ProdutoListaEtiqueta_tvStatusEnvio));
        // Recount 40 is expected to read as data pending.
        assertEquals("Recontagem", texto(4, R.id.LixeiraItem_ProdutoListaBalanco_tvDescricao));
        assertEquals(a.getString(R.string.dados_pendente_envio), texto(4, R.id.LixeiraItem_ProdutoListaBalanco_tvStatusEnvio));
        assertEquals("Compra", texto(5, R.id.LixeiraItem_ProdutoListaCompraInteligente_tvDescricao));
        assertEquals("João", texto(6, R.id.LixeiraItem_Reposicao_tvDescricao));
    }

    /** "Aguardando envio" junta pendentes, itens e dados pendentes sem perder tipo e empresa de cada módulo. */
    @Test
    public void filtraPorStatusEEmpresa() {
        // Status position 1 with company 1 drops only the sent label list 41, so 7 - 1 = 6.
        // Pending records, records with pending items and records with pending data all stay.
        filtrar(1, "1");
        assertEquals(6, linhas(a, RV));
        // Position 0 with company 2 leaves only Vitrine, so the company filter also applies to
        // label lists.
        filtrar(0, "2");
        assertEquals(1, linhas(a, RV));
        assertEquals("Vitrine", texto(0, R.id.LixeiraItem_ProdutoListaEtiqueta_tvDescricao));
    }

    /** No tablet o painel de filtros fica ao lado da lista: a empresa digitada vale ao consultar. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void painelDeFiltrosNoTablet() {
        EditText empresa = a.findViewById(R.id.LixeiraConsultaFiltro_edEmpresa);
        // In the tablet layout the filter panel sits inline and starts with company 1.
        assertEquals("1", empresa.getText().toString());
        empresa.requestFocus();
        empresa.setText("2");
        empresa.clearFocus(); // o que Consultar() faz com o foco da janela (sem foco de janela no Robolectric)
        a.findViewById(R.id.LixeiraConsultaFiltro_btnConsulta).performClick();
        assertEquals(1, linhas(a, RV));
        // The panel lives outside the list rows, so its name label is read from the decor view.
        // Code 2 resolves to the company inserted by preparar.
        assertEquals("Loja Norte", ListasApoio.texto(a.getWindow().getDecorView(), R.id.LixeiraConsultaFiltro_tvEmpresa));
    }

    /** Marca e desmarca um a um ou todos (status de edição enquanto houver marca) e exclui só os marcados. */
    @Test
    public void marcaEExcluiMarcados() throws Exception {
        // Tapping a row toggles its mark. One mark moves the owner into EDICAO, and removing it
        // moves the owner back to NORMAL.
        linha(a, RV, 0).performClick();
        assertEquals(ControleActivityFuturaMobile.Status.EDICAO, a.getControleActivityOwner().getStatus());
        linha(a, RV, 0).performClick();
        assertEquals(ControleActivityFuturaMobile.Status.NORMAL, a.getControleActivityOwner().getStatus());
        menu(a, R.id.menu_lixeira_marcartodos);
        assertEquals(7, a.mLixeiraControle.getQuantMarcados());
        // After mark-all, unmarking rows 0, 2, 3, 4 and 5 leaves row 1 (label list -1) and row 6
        // (replenishment -1) marked.
        for (int i : new int[]{0, 2, 3, 4, 5})
            linha(a, RV, i).performClick();
        excluirMarcados();
        // Two rows deleted out of seven leaves 5. Both deleted records are also gone from their
        // tables, so the sum of counts is 0.
        assertEquals(5, linhas(a, RV));
        assertEquals(0, contar("select count(*) from produto_lista where _id = -1") + contar("select count(*) from reposicao"));
        assertEquals(ControleActivityFuturaMobile.Status.NORMAL, a.getControleActivityOwner().getStatus());
        menu(a, R.id.menu_lixeira_marcartodos);
        // Mark-all now counts only the five remaining rows.
        assertEquals(5, a.mLixeiraControle.getQuantMarcados());
    }

    /** Cada módulo exclui registro, itens e alterações pendentes, só no aparelho (nada vai ao servidor); outra empresa fica. */
    @Test
    public void exclusaoPorModelo() throws Exception {
        // All seven company-1 records are marked and deleted, including the sent label list 41 and
        // recount 40.
        menu(a, R.id.menu_lixeira_marcartodos);
        excluirMarcados();
        // An empty result leaves the list visible rather than hiding it.
        assertEquals(View.VISIBLE, a.findViewById(RV).getVisibility());
        assertEquals(0, linhas(a, RV));
        // One summed count covers six tables: orders, order items, list items, replenishments,
        // their items and the change row. All must be empty.
        assertEquals(0, contar("select (select count(*) from pedido) + (select count(*) from pedido_item) + (select count(*) from produto_lista_item)"
                + " + (select count(*) from reposicao) + (select count(*) from reposicao_item) + (select count(*) from change)"));
        // Company 2's list 30 survives, and it is the only list left.
        assertEquals(1, contar("select count(*) from produto_lista where _id = 30"));
        assertEquals(1, contar("select count(*) from produto_lista"));
    }
}
