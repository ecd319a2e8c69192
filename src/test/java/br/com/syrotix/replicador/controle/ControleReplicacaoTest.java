/*
 * Runs the replication commands against a server that TestSupport starts before each test and
 * stops after it, with the device activated for that server. Each test seeds the local database
 * and, where needed, the change table that marks local edits as pending. It then runs a command
 * through executar, which waits for its callback, and compares local rows with server rows read
 * through servidor(). The cases are downloading one order with its items, sending pending records
 * whose negative local ids become server ids, an order closed on the server failing the whole
 * batch, and a wrong password sending nothing.
 */
package br.com.syrotix.replicador.controle;

import static br.com.syrotix.TestSupport.servidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import servidor.Banco;
import servidor.Servidor;

/** Pedido baixado do servidor e registros do aparelho enviados a ele (stand-in em processo). */
@RunWith(RobolectricTestRunner.class)
public class ControleReplicacaoTest {
    @Before
    public void setUp() throws Exception {
        // The server is started first because the device is activated with the value
        // iniciarServidor returns.
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /** Executa o comando como as telas (execute, fora da thread principal); "" no sucesso, senão o erro. */
    private static String executar(ControleReplicacao comando) throws Exception {
        // One-element array so the anonymous callback can write the outcome. It starts as null, so
        // the wait below only ends after OnSucesso or OnErro has stored something.
        final String[] fim = {null};
        // The callback is registered before execute, so a run that finishes quickly still reports
        // its outcome.
        comando.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnSucesso() {
                fim[0] = "";
            }

            public void OnErro(String mensagem) {
                fim[0] = mensagem;
            }
        });
        comando.execute(null);
        // Polls until a callback has set the outcome, because the command finishes on another
        // thread.
        TestSupport.aguardar(() -> fim[0] != null);
        return fim[0];
    }

    /**
     * Returns the first column of the first row as text, so counts come back as strings such as
     * "0".
     */
    private static String local(String sql) {
        return DatabaseUtils.stringForQuery(BaseDados.getInstance().getDB(), sql, null);
    }

    /**
     * Fails the test unless BuscaRegistroPendente finds something to send, so every sending test
     * starts with pending records loaded into the command.
     */
    private static ControleReplicacaoEnvioRegistro pendentes() {
        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        assertTrue(envio.BuscaRegistroPendente());
        return envio;
    }

    @Test
    public void pedidoBaixadoComItens() throws Exception {
        // uma alteração local do pedido é substituída pela cópia do servidor
        TestSupport.sql("insert into pedido (_id, nro_pedido, total_pedido) values (1, 'velho', 1)",
                "insert into change (table_name, pk_value, operacao) values ('pedido', 1, 1)");
        // Order 1 exists locally as 'velho' with a pending edit; the download must overwrite both.
        ControleReplicacaoPedido baixar = new ControleReplicacaoPedido();
        baixar.setPedidoID(1);
        assertEquals("", executar(baixar));

        // The server copy wins: number 1001, total 29.0 and two items. The change row is gone, so
        // the discarded local edit is never sent.
        assertEquals("1001", local("select nro_pedido from pedido where _id = 1"));
        assertEquals("29.0", local("select total_pedido from pedido where _id = 1"));
        assertEquals("2", local("select count(*) from pedido_item where fk_pedido = 1"));
        assertEquals("0", local("select count(*) from change"));
        // After success the command reports the first process status.
        assertEquals(TiposComum.ProcessoPedidoStatus.values()[0], baixar.getProcessoAtual());
    }

    @Test
    public void pendentesEnviadosComTrocaDeIds() throws Exception {
        // Negative ids mark an order and item created on the device; customer 2 is pending through
        // its change row.
        TestSupport.sql("insert into pedido (_id, nro_pedido, fk_empresa, fk_cadastro, status, data_emissao) values (-1, 'M1', 1, 2, 1, '2025-07-07 10:00:00')",
                "insert into pedido_item (_id, fk_pedido, fk_produto, quantidade, valor_unitario) values (-1, -1, 2, 3, 2.0)",
                "insert into cadastro (_id, fantasia, chk_cliente) values (2, 'Maria S.', 1)",
                "insert into change (table_name, pk_value, operacao) values ('cadastro', 2, 1)");
        assertEquals("", executar(pendentes()));

        String pedido = local("select _id from pedido where nro_pedido = 'M1'");
        // After sending, the order has a positive id, and the server holds the same order number
        // under that id.
        assertTrue(Long.parseLong(pedido) > 0);
        assertEquals("M1", servidor("select NRO_PEDIDO from PEDIDO where ID = " + pedido));
        String item = local("select _id from pedido_item where fk_pedido = " + pedido);
        // The server item points at the new order id, so the id swap also reaches child rows.
        assertEquals(pedido, servidor("select FK_PEDIDO from PEDIDO_ITEM where ID = " + item));
        assertEquals("0", local("select count(*) from pedido_item where _id < 0"));
        assertEquals("Maria S.", servidor("select FANTASIA from CADASTRO where ID = 2"));
        assertEquals("0", local("select count(*) from change"));
    }

    @Test
    public void pedidoFechadoNoServidorRecusaOEnvioInteiro() throws Exception {
        // pedido 3 está CANCELADO no servidor; a lista nova vai no mesmo envio
        TestSupport.sql("insert into pedido (_id, nro_pedido, status) values (3, '1003', 1)",
                "insert into change (table_name, pk_value, operacao) values ('pedido', 3, 1)",
                "insert into produto_lista (_id, descricao) values (-1, 'Lista do aparelho')");
        // The server list count is taken before sending, to show that the rejected batch left the
        // list unsent as well.
        String listas = servidor("select count(*) from PRODUTO_LISTA");

        assertEquals("Pedido 3 fechado no servidor", executar(pendentes()));
        assertEquals(listas, servidor("select count(*) from PRODUTO_LISTA"));
        // The server keeps its status 4 for order 3. The local change row and the list's negative
        // id both stay, so both remain pending.
        assertEquals("4", servidor("select STATUS from PEDIDO where ID = 3"));
        assertEquals("1", local("select count(*) from change"));
        assertEquals("-1", local("select _id from produto_lista"));
    }

    @Test
    public void senhaErradaNaoEnviaNada() throws Exception {
        TestSupport.sql("update parametros_dispositivo set servidor_senha = 'errada'",
                "insert into produto_lista (_id, descricao) values (-1, 'Lista do aparelho')");
        // Reloads the parameters after the direct SQL update, so the wrong password is the one in
        // use.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());

        assertEquals("Usuário ou senha inválidos", executar(pendentes()));
        // The list keeps its negative id and never reaches the server.
        assertEquals("-1", local("select _id from produto_lista"));
        assertEquals("0", servidor("select count(*) from PRODUTO_LISTA where DESCRICAO = 'Lista do aparelho'"));
    }
}
