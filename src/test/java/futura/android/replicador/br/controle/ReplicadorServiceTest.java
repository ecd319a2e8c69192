/*
 * Runs one background replication cycle of ReplicadorService, started as MainView starts it,
 * against the test server. The test seeds a device-only product list and takes the service intent
 * that MainView started. It counts the server's products and the replicated tables (TIPO 0) that
 * also exist locally. It then creates and starts the service with that intent and waits until at
 * least that many receive records exist locally. Finally it checks that the list was sent under a
 * server id, the products were received and nothing is left pending.
 */
package futura.android.replicador.br.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import br.com.syrotix.TestSupport;
import br.com.syrotix.view.MainView;

import futura.android.basedados.br.BaseDados;

import servidor.Banco;
import servidor.Servidor;

import java.util.HashMap;
import java.util.Map;

/** Replicação em segundo plano que a tela principal inicia: envia o pendente e recebe as tabelas. */
@RunWith(RobolectricTestRunner.class)
public class ReplicadorServiceTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Runs a query that returns one number against the device database.
     */
    private static long local(String sql) {
        return DatabaseUtils.longForQuery(BaseDados.getInstance().getDB(), sql, null);
    }

    @Test
    public void cicloEnviaPendentesERecebeTabelas() throws Exception {
        TestSupport.sql("insert into produto_lista (_id, descricao) values (-1, 'Lista do aparelho')");
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        Intent servico = shadowOf(main).getNextStartedService();
        assertEquals(ReplicadorService.class.getName(), servico.getComponent().getClassName());

        long produtos = ((Number) Banco.consultar(Servidor.getBanco(), "select count(*) N from PRODUTO").get(0).get("N")).longValue();
        // o ciclo termina quando cada tabela replicada que o aparelho tem foi anotada no recebimento
        long tabelas = 0;
        for (Map<String, Object> t : Banco.consultar(Servidor.getBanco(), "select TABELA from REPLICACAO_TABELA where TIPO = 0"))
            tabelas += local("select count(*) from sqlite_master where type = 'table' and name = lower('" + t.get("TABELA") + "')");
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<ReplicadorService> controller = Robolectric.buildService(ReplicadorService.class, servico).create().startCommand(0, 1);
        // Copy of tabelas, because the lambda below may only capture an effectively final
        // variable.
        long todas = tabelas;
        TestSupport.aguardar(() -> local("select count(*) from replicacao_recebimento") >= todas);
        ReplicadorService service = controller.get();
        assertNull(service.getUltimoErro());

        long lista = local("select _id from produto_lista where descricao = 'Lista do aparelho'");
        // The list's local id -1 was replaced by a positive one, under which the server stores the
        // same description.
        assertTrue(lista > 0);
        assertEquals("Lista do aparelho", Banco.consultar(Servidor.getBanco(), "select DESCRICAO from PRODUTO_LISTA where ID = ?", lista).get(0).get("DESCRICAO"));
        assertEquals(produtos, local("select count(*) from produto"));
        boolean recebeuProduto = false;
        for (HashMap<String, String> t : service.getTabelasRecebidas())
            recebeuProduto |= t.get("TABELA").equals("produto") && t.get("REGISTROS").equals(String.valueOf(produtos));
        assertTrue(recebeuProduto);
        assertTrue(service.getRegistrosAguardandoEnvio().isEmpty());
        // Destroys the service at the end of the test.
        controller.destroy();
    }
}
