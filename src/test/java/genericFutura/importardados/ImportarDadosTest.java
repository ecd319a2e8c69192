/*
 * Runs the initial data import from a TokenView screen against the test server and checks what it
 * leaves behind. Afterwards the local product count must equal the server's, the parameters must
 * load, and the importdata_done preference must be set. The device must also be subscribed to
 * topics named after the token and the client. setUp starts the server and clears every subscribed
 * topic, so the final topic check cannot pass because of an earlier run.
 */
package genericFutura.importardados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.view.TokenView;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import servidor.Banco;
import servidor.Servidor;

/** Importação inicial com a configuração que uma ativação aceita entregaria (o stand-in recusa tokens). */
@RunWith(RobolectricTestRunner.class)
public class ImportarDadosTest {
    private int mPorta;

    @Before
    public void setUp() throws Exception {
        mPorta = TestSupport.iniciarServidor();
        for (String topico : FirebaseMessaging.getInstance().getSubscribedTopics())
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topico);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    @Test
    public void importacaoPreparaEAtivaOAparelho() throws Exception {
        TokenView tela = Robolectric.buildActivity(TokenView.class).setup().get();
        final String[] fim = {null};
        // The config carries token TK1, client 1 and the server's address and port. The callback
        // stores "" on success or the error message, so a null fim[0] means the import is still
        // running.
        ImportarDados.execute(tela, new ImportarDadosConfig(new ImportarDadosConfig.TokenConfig("TK1"), 1, "127.0.0.1", mPorta, "futura", "futura"),
                new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    public void OnSucesso() {
                        fim[0] = "";
                    }

                    public void OnErro(String mensagem) {
                        fim[0] = mensagem;
                    }
                });
        TestSupport.aguardar(() -> fim[0] != null);
        assertEquals("", fim[0]);

        // Comparing counts on both sides checks the whole product table without depending on which
        // rows the server was seeded with.
        Object produtos = Banco.consultar(Servidor.getBanco(), "select count(*) N from PRODUTO").get(0).get("N");
        assertEquals(String.valueOf(produtos), DatabaseUtils.stringForQuery(BaseDados.getInstance().getDB(), "select count(*) from produto", null));
        assertNotNull(ParametrosDB.getInstance().LoadParametros(TestSupport.app()));
        assertTrue(FuncoesUteis.getSharedPreferences().getBoolean("importdata_done", false));
        // The expected topics are "token-" plus the configured token and "cliente-" plus the
        // configured client id.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(java.util.Arrays.asList("token-TK1", "cliente-1")));
    }
}
