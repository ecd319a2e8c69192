/*
 * Checks the send status computed by ProdutoListaConsultaDB and ReposicaoConsultaDB against the
 * pending rows in the local database. It also checks that sending an edited list clears the
 * changes and updates the server. Each test starts the replication server on a free port, prepares
 * the support data with that port, and stops the server afterwards.
 */
package br.com.syrotix.bd.produto;

import static br.com.syrotix.TestSupport.sql;
import static br.com.syrotix.view.ListasApoio.contar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.view.ListasApoio;

import futura.android.basedados.br.sistema.BaseConsulta;

import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

/** Status de envio calculado das pendências: id negativo, item negativo, linhas de change do registro ou dos itens. */
@RunWith(RobolectricTestRunner.class)
public class StatusEnvioTest {
    @Before
    public void setUp() throws Exception {
        ListasApoio.preparar(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Maps _id to the status column in a TreeMap, so toString is ordered by id. The do-while reads
     * before moving, so the cursor must already be on its first row and have at least one row.
     */
    private static Map<Integer, Integer> status(BaseConsulta consulta, String coluna) {
        Map<Integer, Integer> status = new TreeMap<>();
        Cursor c = consulta.Consulta();
        do
            status.put(c.getInt(c.getColumnIndex("_id")), c.getInt(c.getColumnIndex(coluna)));
        while (c.moveToNext());
        return status;
    }

    /** Só as pendências do próprio registro contam: change de outra tabela ou de itens de outro mestre não. */
    @Test
    public void statusDasListasEReposicoes() {
        for (String t : new String[]{"produto_lista", "reposicao"}) {
            // Reposição rows also need fk_solicitador, so sol adds a value of 1 to each row.
            String item = t + "_item", fk = "fk_" + t, sol = t.equals("reposicao") ? ", 1" : "";
            // Both tables get the same fixture. Master -1 has a negative id, 10 has a negative
            // item, 11 has a change on its item and 12 a change on itself. 13 has only a change in
            // table pedido, and item 99 of master 98 belongs to no inserted row.
            sql("insert into " + t + " (_id, fk_empresa" + (sol.isEmpty() ? "" : ", fk_solicitador") + ") values (-1, 1" + sol + "), (10, 1" + sol
                            + "), (11, 1" + sol + "), (12, 1" + sol + "), (13, 1" + sol + ")",
                    "insert into " + item + " (_id, " + fk + ", fk_produto) values (-5, 10, 1), (20, 11, 1), (21, 13, 1)",
                    "insert into change (table_name, pk_value, pk_master_value, operacao) values ('" + item + "', 20, 11, 1), ('" + t + "', 12, null, 1),"
                            + " ('pedido', 13, null, 1), ('" + item + "', 99, 98, 2)");
        }
        // ProdutoListaEnvio: PENDENTE 0, ITEM_PENDENTE 1, ENVIADO 2, DADOS_PENDENTE 3
        assertEquals("{-1=0, 10=1, 11=3, 12=3, 13=2}", status(new ProdutoListaConsultaDB(), "produtolistaenvio").toString());
        // ReposicaoEnvio: PENDENTE 0, ITEM_PENDENTE 1, DADOS_PENDENTE 2, ENVIADO 3
        assertEquals("{-1=0, 10=1, 11=2, 12=2, 13=3}", status(new ReposicaoConsultaDB(), "reposicaoenvio").toString());
    }

    /** Lista vinda do servidor editada no aparelho: fica com dados pendentes e o envio altera e exclui no servidor. */
    @Test
    public void edicaoDeListaEnviada() throws Exception {
        // List 1 has a positive id and its items, as if it came from the server with nothing
        // pending.
        sql("insert into produto_lista (_id, descricao, tipo, fk_empresa) values (1, 'Lista 1º ano', 0, 1)",
                "insert into produto_lista_item (_id, fk_produto_lista, fk_produto, quantidade) values (1, 1, 1, 4), (2, 1, 2, 6)");
        ProdutoLista lista = new ProdutoLista();
        ProdutoListaDB.getInstance().getProdutoLista(1, lista);
        lista.setDescricao("Lista 2º ano");
        lista.RemoveItem(lista.getItem(1));
        // Saving the changed description and the removed item records changes, so the status turns
        // to DADOS_PENDENTE (3).
        ProdutoListaDB.getInstance().Save(lista);

        ProdutoListaConsultaDB consulta = new ProdutoListaConsultaDB();
        consulta.setId(1);
        assertEquals("{1=3}", status(consulta, "produtolistaenvio").toString());

        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaProdutoLista(1);
        // Sending runs synchronously here. Afterwards the list is ENVIADO (2), the change table is
        // empty, and the server has the new description and a single item.
        envio.executarSincrono();
        assertEquals("{1=2}", status(consulta, "produtolistaenvio").toString());
        assertEquals(0, contar("select count(*) from change"));
        ResultSet rs = servidor.Servidor.getBanco().createStatement().executeQuery(
                "SELECT L.DESCRICAO, (SELECT COUNT(*) FROM PRODUTO_LISTA_ITEM I WHERE I.FK_PRODUTO_LISTA = L.ID) N FROM PRODUTO_LISTA L WHERE L.ID = 1");
        rs.next();
        assertEquals("Lista 2º ano", rs.getString(1));
        assertEquals(1, rs.getInt(2));
        assertFalse(rs.next());
    }
}
