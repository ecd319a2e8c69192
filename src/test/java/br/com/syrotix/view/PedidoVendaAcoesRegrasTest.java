/*
 * Robolectric tests of the rules that stop or shape order actions, reusing the device, server and
 * gesture helpers of the base class. The first test logs in with user control and settlement on,
 * then tries settlement and cancellation of order 1, inserting server state and permission rows
 * step by step and checking that each try stops on a later rule while leaving server and local
 * statuses unchanged. The second prints the same NFC-e of a settled order twice on the bluetooth
 * printer, wide and then narrow, and checks that the total line follows the paper width and that
 * no second note is issued.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.TestSupport.servidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.controleacesso.ControleAcesso;

/** Regras das ações do pedido (issue 9): módulos de acesso, pagamentos sem estorno, layout pela bobina. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaAcoesRegrasTest extends PedidoVendaAcoesApoio {

    /**
     * Taps cancel on order 1, confirms, and waits for a message that starts with the pErro text,
     * since the text may be followed by details.
     */
    private void cancelar(int pErro) {
        acao("1", R.string.uilib_submenu_cancelar_pedido);
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte(() -> mensagem().startsWith(TestSupport.app().getString(pErro)));
    }

    @Test
    public void modulosDeAcessoEPagamentosSemEstornoBarramBaixaECancelamento() throws Exception {
        // User control makes the actions check the logged-in user's modules; settlement must be on
        // for that option to appear.
        parametros("controla_usuario = 1, pedido_baixa_utiliza = 1");
        ControleAcesso.getInstance().login("João", "123");
        abrir(null);

        // With no permission rows for the user, settlement is refused at once with the denial
        // message.
        acao("1", R.string.uilib_submenu_baixar);
        assertEquals(TestSupport.app().getString(R.string.baixa_permissao_negada), mensagem());

        // venda em aberto: módulo de cancelar venda em andamento
        cancelar(R.string.cancelamento_permissao_venda_andamento);

        // no servidor a venda foi faturada (NFC-e emitida) e paga com TEF débito
        servidorSql("update pedido set status = 3 where id = 1",
                "insert into pedido_pgto (id, fk_pedido, tipo_pgto, valor) values (1, 1, 6, 29)",
                "insert into nota_fiscal (id, fk_pedido, fk_fila_doc_fiscal_config, modelo, numero, serie, chave, status) "
                        + "values (1, 1, 1, 1, 1, 1, '" + "4".repeat(44) + "', 0)");
        // With these two module rows the cancel gets past the in-progress rule and stops on the
        // fiscal-note rule, as the server order is now invoiced.
        TestSupport.sql("insert into sys_usuario_permissao (_id, fk_sys_usuario, modulo) values (1, 1, 320110), (2, 1, 320109)");
        cancelar(R.string.cancelamento_permissao_nota_fiscal);
        // The local row now shows status 3 like the server, while the cancel was refused.
        assertEquals("3", local("select status from pedido where _id = 1"));

        TestSupport.sql("insert into sys_usuario_permissao (_id, fk_sys_usuario, modulo) values (3, 1, 320112)");
        // The third module row moves the stop to the payment check: a payment with no reversal
        // blocks cancelling, and the message names its type.
        cancelar(R.string.cancelamento_pgto_sem_estorno);
        assertTrue(mensagem().contains("TEF_DEBITO"));
        // Neither the server order nor its note changed, so the refusal happened before any write.
        assertEquals("3", servidor("select status from pedido where id = 1"));
        assertEquals("0", servidor("select status from nota_fiscal"));
    }

    @Test
    public void bobinaEscolheOLayoutDaNFCeNaBluetooth() throws Exception {
        parametros("utiliza_impressora_bluetooth = 1, impressora_bluetooth_nome = 'MPT-II'");
        pedidoBaixado();
        abrir(null);
        // The NFC-e total label; linhaTotal pads it so the value ends at the paper's last column.
        String total = "Valor a pagar R$";

        // NFC-e gerada e impressa na bobina larga (48 colunas)
        acao("1", R.string.uilib_submenu_imprimir);
        // Spinner position 1 is the NFC-e document; printer type and paper are chosen by enum
        // ordinal.
        Dialog d = impressao(1, ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH.ordinal(), ReplicadorConfig.ReplicadorTipoPapel.LARGO.ordinal());
        // Opens the socket before the click so the whole print is read.
        novaImpressao();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarAte(() -> impresso().contains(linhaTotal(total, "29,00", 48)));
        // Issuing the NFC-e moves the local order to status 3, which makes the next print a
        // reprint.
        esperarAte(() -> "3".equals(local("select status from pedido where _id = 1")));

        // pedido faturado: reimpressão da mesma NFC-e, na bobina estreita (32 colunas)
        acao("1", R.string.uilib_submenu_imprimir);
        d = impressao(1, ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH.ordinal(), ReplicadorConfig.ReplicadorTipoPapel.ESTREITO.ordinal());
        novaImpressao();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarAte(() -> impresso().contains(linhaTotal(total, "29,00", 32)));
        // Still one note on the server, so the narrow print reused the existing NFC-e.
        assertEquals("1", servidor("select count(*) from nota_fiscal"));
    }
}
