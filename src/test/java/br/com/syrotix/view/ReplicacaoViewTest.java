/*
 * Tests the replication monitor activity bound to ReplicadorService, against the test server
 * started in setUp and stopped in tearDown. abrir builds the service without creating it,
 * registers its binder as the answer to bindService and opens the activity. The screen therefore
 * reads pending counts while no automatic cycle runs. One test checks that a stopped screen no
 * longer refreshes. The other sends everything, checks the server database, then receives tables
 * and checks the receive tab after a refresh.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.fragment.replicacao.ReplicacaoReceberFrag;

import futura.android.replicador.br.controle.ReplicadorService;

import genericFutura.replicador.controle.ControleReplicacaoReceberTabelas;

import servidor.Banco;
import servidor.Servidor;

/** Monitor de replicação ligado ao ReplicadorService: pendentes, enviar tudo e atualizar. */
@RunWith(RobolectricTestRunner.class)
public class ReplicacaoViewTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    private static String mensagem() {
        ShadowAlertDialog dialogo = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Yields null when there is no shadow; otherwise yields the message of the latest alert
        // dialog as text, so polling loops can compare it by equals.
        return dialogo == null ? null : String.valueOf(dialogo.getMessage());
    }

    /** Tela aberta e ligada ao serviço em execução (sem o ciclo automático, que enviaria antes da tela). */
    private static ActivityController<ReplicacaoView> abrir() {
        // Only get() is called, not create(), so the service's own cycle never starts and cannot
        // send records before the screen reads the pending count.
        ReplicadorService servico = Robolectric.buildService(ReplicadorService.class).get();
        // Any bindService call for ReplicadorService now connects to this service's binder.
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), ReplicadorService.class), servico.onBind(null));

        ActivityController<ReplicacaoView> tela = Robolectric.buildActivity(ReplicacaoView.class).setup();
        // Lets posted bind work finish before the caller reads the screen.
        TestSupport.esperar(100);
        return tela;
    }

    /** Parada a tela, a atualização a cada 15 s não roda mais: nem relê os pendentes nem avisa do serviço desligado. */
    @Test
    public void paradaNaoAtualizaMais() {
        ActivityController<ReplicacaoView> tela = abrir();
        TextView pendentes = tela.get().findViewById(R.id.ReplicacaoFrag_tvSituacao);
        // The TextView is captured before stopping; if the periodic refresh still ran, the change
        // row inserted next would raise the pending count it shows.
        tela.pause().stop();
        TestSupport.sql("insert into change (table_name, pk_value, operacao) values ('cadastro', 2, 1)");
        // 16 s covers one full 15 s refresh period plus a margin.
        TestSupport.esperar(16000);
        assertEquals("Nenhum registro aguardando envio.", pendentes.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void enviarTudoEAtualizar() throws Exception {
        TestSupport.sql("insert into produto_lista (_id, descricao) values (-1, 'Lista do aparelho')",
                "insert into cadastro (_id, fantasia, chk_cliente) values (2, 'Maria S.', 1)",
                "insert into change (table_name, pk_value, operacao) values ('cadastro', 2, 1)");
        ReplicacaoView tela = abrir().get();
        TextView pendentes = tela.findViewById(R.id.ReplicacaoFrag_tvSituacao);
        // The two pending records are the list with local id -1 and the change entry for cadastro
        // 2.
        assertEquals("2 registro(s) aguardando envio.", pendentes.getText().toString());

        tela.findViewById(R.id.ReplicacaoView_fabEnviarTudo).performClick();
        // Sending runs after the click returns, so the test polls until the success dialog
        // appears.
        TestSupport.aguardar(() -> "Registros replicados com sucesso".equals(mensagem()));
        assertEquals("Registros replicados com sucesso", mensagem());
        assertEquals("Nenhum registro aguardando envio.", pendentes.getText().toString());
        // The record reached the server's CADASTRO table under the same id 2, with its fantasia.
        assertEquals("Maria S.", Banco.consultar(Servidor.getBanco(), "select FANTASIA from CADASTRO where ID = 2").get(0).get("FANTASIA"));

        // tabelas recebidas depois aparecem ao atualizar
        new ControleReplicacaoReceberTabelas().executarSincrono();
        // Tables received synchronously above are shown only after the refresh button makes the
        // screen read them again.
        tela.findViewById(R.id.ReplicacaoView_fabAtualizar).performClick();
        // The receive tab is looked up among the fragments; the test passes on the first
        // ReplicacaoReceberFrag found and fails below if there is none.
        for (Fragment f : tela.getSupportFragmentManager().getFragments())
            if (f instanceof ReplicacaoReceberFrag) {
                TextView recebidas = f.getView().findViewById(R.id.ReplicacaoFrag_tvSituacao);
                assertEquals("Tabelas recebidas do servidor.", recebidas.getText().toString());
                return;
            }
        throw new AssertionError("aba de recebidos não criada");
    }
}
