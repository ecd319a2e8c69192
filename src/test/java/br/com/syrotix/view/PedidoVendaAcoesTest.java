/*
 * End-to-end Robolectric tests of the order menu actions, built on the base class's seeded device,
 * server and bluetooth printer. Each test sets device parameters, opens the query screen, taps an
 * order card, picks an action and answers the dialogs that follow, then checks output in three
 * places: the intent or dialog message, the bytes read from the printer socket, and the server and
 * local databases through servidor() and local(). Covered flows are sharing a PDF, printing on
 * bluetooth and on server printers, settling with NFC-e issuing and cancelling it with a
 * justification, SAT printing with its cancellation receipt, cancelling a settlement, automatic
 * settlement after editing, and cancelling from the catalog.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.TestSupport.servidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.replicador.br.controle.ReplicadorConfig;

/** Ações do menu do pedido (issue 9): compartilhar, imprimir, documento fiscal, baixar e cancelar. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaAcoesTest extends PedidoVendaAcoesApoio {
    /**
     * Positions of the document types in the print dialog's type spinner.
     */
    private static final int PEDIDO = 0, NFCE = 1, SAT = 2;
    /**
     * Enum ordinals used directly as spinner positions for printer type and paper width.
     */
    private static final int SERVIDOR = ReplicadorConfig.ReplicadorTipoImpressao.SERVIDOR.ordinal(),
            BLUETOOTH = ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH.ordinal();
    private static final int LARGO = ReplicadorConfig.ReplicadorTipoPapel.LARGO.ordinal(),
            ESTREITO = ReplicadorConfig.ReplicadorTipoPapel.ESTREITO.ordinal();

    private static String texto(int id, Object... args) {
        return TestSupport.app().getString(id, args);
    }

    /**
     * Confirms the print dialog and gives the app a short time to start the job.
     */
    private void imprimir(Dialog pDialogo) {
        ((AlertDialog) pDialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
    }

    private EditText justificar() {
        // Waits for the justification field, which shows only after the cancel confirmation is
        // accepted.
        esperarAte(() -> dialogo(R.id.JustificativaCancelamentoDialog_edJustificativa) != null);
        return (EditText) dialogo(R.id.JustificativaCancelamentoDialog_edJustificativa);
    }

    @Test
    public void compartilhaODocumentoDoPedido() throws Exception {
        abrir(null);
        acao("1", R.string.uilib_submenu_email);
        // One-slot array so the lambda can keep the intent it polled; getNextStartedActivity pops
        // the intent, so each poll sees a new one or null.
        Intent[] escolha = new Intent[1];
        esperarAte(() -> (escolha[0] = shadowOf(mTela).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, escolha[0].getAction());
        Intent envio = escolha[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("application/pdf", envio.getType());
        // The share intent must grant read access to the content URI, or the receiving app could
        // not open the PDF.
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.syrotix.provider", uri.getAuthority());
        // The file is looked up in the cache's impressao folder by the URI's last segment, which
        // assumes the provider keeps that name.
        File arquivo = new File(new File(TestSupport.app().getCacheDir(), "impressao"), uri.getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the header and the Tj text operator can be
        // matched in the raw PDF.
        String pdf = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("(PEDIDO Nº 1001) Tj"));
    }

    @Test
    public void imprimePedidoNaBluetoothENoServidorEDocumentoAuxiliar() throws Exception {
        // Layout 4 is the 58 mm one per the comment below, and auxiliary documents are turned on.
        parametros("utiliza_impressora_bluetooth = 1, impressora_bluetooth_nome = 'MPT-II', fk_layout_futura_mobile = 4, imprime_doc_auxiliar = 1");
        abrir(null);

        // pedido do aparelho em aberto: só o pedido, na impressora bluetooth, no layout 4 (bobina de 58 mm)
        acao("-1", R.string.uilib_submenu_imprimir);
        Dialog d = impressao(PEDIDO, BLUETOOTH, LARGO);
        // For a local order that is still open, the type spinner holds only one entry, the order
        // itself.
        assertEquals(1, ((Spinner) d.findViewById(R.id.PedidoImpressaoTipoDialog_spTipo)).getAdapter().getCount());
        novaImpressao();
        imprimir(d);
        // Layout 4 gives 32 columns even though LARGO was picked: "TOTAL R$" + 19 spaces +
        // "10,55".
        esperarAte(() -> impresso().contains(linhaTotal("TOTAL R$", "10,55", 32)));

        // pedido do servidor na impressora do servidor, 2 vias
        acao("1", R.string.uilib_submenu_imprimir);
        d = impressao(PEDIDO, SERVIDOR, LARGO);
        Spinner impressoras = d.findViewById(R.id.PedidoImpressaoTipoDialog_spImpressora);
        // The server's printer list loads after the dialog opens; the test waits for both entries
        // and takes the second.
        esperarAte(() -> impressoras.getAdapter() != null && impressoras.getAdapter().getCount() == 2);
        impressoras.setSelection(1);
        ((EditText) d.findViewById(R.id.PedidoImpressaoTipoDialog_edNroVias)).setText("2");
        imprimir(d);
        // The query may throw while the server is still writing, so an exception counts as not yet
        // printed.
        esperarAte(() -> {
            try {
                return servidor("select id from impressao") != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The server job row holds the type, the printer, 2 copies and print type 0.
        assertEquals("PEDIDO|CAIXA01|2|0", servidor("select tipo || '|' || impressora || '|' || nro_vias || '|' || tipo_impressao from impressao"));
        assertTrue(servidor("select conteudo from impressao").contains("PEDIDO Nº 1001"));

        // documento auxiliar na impressora escolhida entre as do servidor
        acao("1", R.string.uilib_submenu_imprimir_doc_auxiliar);
        // The auxiliary document asks which server printer to use; the option text joins printer
        // code and description.
        escolher("BALCAO - Impressora do balcão");
        esperarAte(() -> {
            try {
                return "BALCAO".equals(servidor("select impressora from impressao where tipo = 'DOC_AUXILIAR'"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void baixaEmiteNFCeNoServidorECancelaComJustificativa() throws Exception {
        parametros("pedido_baixa_utiliza = 1");
        abrir(null);
        acao("1", R.string.uilib_submenu_baixar);
        esperarAte(() -> itens().contains("DINHEIRO"));
        // só as formas de pagamento que o aparelho recebe
        assertEquals(Arrays.asList("DINHEIRO", "CHEQUE", "CARTAO_CREDITO", "CARTAO_DEBITO", "CREDIARIO"), itens());
        escolher("DINHEIRO");

        // baixado no servidor e no aparelho; em seguida a impressão é oferecida, com os documentos fiscais
        Dialog d = impressao(NFCE, SERVIDOR, LARGO);
        assertEquals("2", servidor("select status from pedido where id = 1"));
        assertNotNull(servidor("select data_baixa from pedido where id = 1"));
        assertEquals("2", local("select status from pedido where _id = 1"));
        // The local payment row is type 0 with the full 29.0.
        assertEquals("0|29.0", local("select tipo_pgto || '|' || valor from pedido_pgto where fk_pedido = 1"));

        imprimir(d);
        esperarAte(() -> mensagem().contains("NFC-e nº 1 série 1 gerada"));
        assertTrue(mensagem().startsWith(texto(R.string.nota_fiscal_gerada_sucesso)));
        // Printing the NFC-e queues one job on the server printer.
        assertEquals("NFCE|CAIXA01", servidor("select tipo || '|' || impressora from impressao"));
        assertEquals("3", local("select status from pedido where _id = 1"));
        // Issuing moves the local order to 3 and stores the note with model 1 and status 0.
        assertEquals("1|0", local("select modelo || '|' || status from nota_fiscal where fk_pedido = 1"));

        // cancelar a venda com NFC-e: confirmação, justificativa (mínimo de 15 caracteres), fila da NFC-e
        acao("1", R.string.uilib_submenu_cancelar_pedido);
        assertEquals(texto(R.string.cancelamento_confirma_pedido, "1001"), mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        EditText justificativa = justificar();
        // "curta" has 5 characters, under the 15 minimum, so OK leaves the dialog open with an
        // error on the field.
        justificativa.setText("curta");
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(texto(R.string.justificativa_cancelamento_minimo), String.valueOf(justificativa.getError()));
        // 26 characters pass the minimum, and the cancel goes on to the NFC-e queue.
        justificativa.setText("Cliente desistiu da compra");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte(() -> mensagem().contains("NFC-e nº 1 série 1 cancelada"));
        assertTrue(mensagem().startsWith(texto(R.string.cancelamento_efetuado_sucesso) + "\n\n" + texto(R.string.Detalhes)));
        assertEquals("4", servidor("select status from pedido where id = 1"));
        // The server note is marked status 1 and stores the justification text.
        assertEquals("1|Cliente desistiu da compra", servidor("select status || '|' || justificativa from nota_fiscal"));
        assertEquals("4", local("select status from pedido where _id = 1"));
        assertEquals("1", local("select status from nota_fiscal where fk_pedido = 1"));

        // pedido cancelado: a impressora do servidor não recebe documento fiscal
        acao("1", R.string.uilib_submenu_imprimir);
        imprimir(impressao(NFCE, SERVIDOR, LARGO));
        // A cancelled order blocks fiscal printing on the server printer before any job is queued.
        assertEquals("Pedido cancelado, não é possível imprimir.", mensagem());
        // Still one job: the one queued when the NFC-e was printed.
        assertEquals("1", servidor("select count(*) from impressao"));
    }

    @Test
    public void satNaBluetoothPelaBobinaECupomDeCancelamento() throws Exception {
        parametros("utiliza_impressora_bluetooth = 1, impressora_bluetooth_nome = 'MPT-II'");
        pedidoBaixado();
        abrir(null);

        // SAT gerado no servidor e impresso aqui na bobina estreita
        acao("1", R.string.uilib_submenu_imprimir);
        // The SAT is generated on the server and printed on the local bluetooth printer on narrow
        // paper.
        Dialog d = impressao(SAT, BLUETOOTH, ESTREITO);
        novaImpressao();
        imprimir(d);
        esperarAte(() -> impresso().contains(linhaTotal("TOTAL R$", "29,00", 32)));
        // A first print carries no cancellation text.
        assertFalse(impresso().contains("CANCELAMENTO"));
        assertEquals("2|0", servidor("select modelo || '|' || status from nota_fiscal where fk_pedido = 1"));
        // No server job row, because the print went to the bluetooth printer.
        assertNull(servidor("select id from impressao"));
        esperarAte(() -> "3".equals(local("select status from pedido where _id = 1")));

        // cancelamento do SAT: cupom de cancelamento na bluetooth, bobina larga
        acao("1", R.string.uilib_submenu_cancelar_pedido);
        responder(DialogInterface.BUTTON_POSITIVE);
        justificar().setText("Erro na digitação do pedido");
        responder(DialogInterface.BUTTON_POSITIVE);
        // After the justification, the app asks for the printer of the cancellation receipt.
        escolher("Impressora bluetooth");
        // The socket is replaced after picking the printer and before picking the width, since
        // that last choice starts printing.
        novaImpressao();
        escolher("LARGO");
        // The wide receipt's total line ends at column 48.
        esperarAte(() -> impresso().contains(linhaTotal("TOTAL R$", "29,00", 48)));
        assertTrue(impresso().contains("CANCELAMENTO"));
        esperarAte(() -> mensagem().contains("CF-e-SAT nº 1 série 900000001 cancelada"));
        assertEquals("4", local("select status from pedido where _id = 1"));
        assertEquals("1", servidor("select status from nota_fiscal"));

        // reimpressão do SAT cancelado: o cupom de cancelamento, agora na bobina estreita
        acao("1", R.string.uilib_submenu_imprimir);
        d = impressao(SAT, BLUETOOTH, ESTREITO);
        // For a cancelled SAT, the reprint box comes pre-checked and the print shows the
        // cancellation receipt.
        assertTrue(((CheckBox) d.findViewById(R.id.PedidoImpressaoTipoDialog_chkReimprimir)).isChecked());
        novaImpressao();
        imprimir(d);
        esperarAte(() -> impresso().contains(linhaTotal("TOTAL R$", "29,00", 32)));
        assertTrue(impresso().contains("CANCELAMENTO"));
    }

    @Test
    public void cancelaBaixaBaixaDepoisDaEdicaoECancelaPedidoDoCatalogo() throws Exception {
        pedidoBaixado();
        abrir(null);
        acao("1", R.string.uilib_submenu_cancelar_baixa);
        // The confirmation text carries the order number 1001.
        assertEquals(texto(R.string.cancelamento_confirma_baixa, "1001"), mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        // Success is shown as a toast, not a dialog.
        esperarAte(() -> texto(R.string.cancelamento_efetuado_sucesso).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", local("select status from pedido where _id = 1"));
        assertEquals("1", servidor("select status from pedido where id = 1"));
        // Undoing the settlement clears the settlement time and deletes payments on both sides.
        assertNull(servidor("select data_baixa from pedido where id = 1"));
        assertNull(servidor("select id from pedido_pgto"));
        assertNull(local("select _id from pedido_pgto"));

        // volta da edição do pedido com baixa automática: a baixa começa sozinha
        parametros("tipo_pedido_baixa_automatica = 1");
        abrir(new Intent().putExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA, true).putExtra("id", 1));
        escolher("CARTAO_DEBITO");
        esperarAte(() -> "2".equals(local("select status from pedido where _id = 1")));
        // The server stores CARTAO_DEBITO as payment type 3.
        assertEquals("3", servidor("select tipo_pgto from pedido_pgto where fk_pedido = 1"));
        // The extra is removed from the intent, so settlement does not start again if the intent
        // is read a second time.
        assertFalse(mTela.getIntent().hasExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA));

        // cancelamento pedido pelo catálogo: sem nova confirmação; o pedido nunca enviado é cancelado no aparelho
        abrir(new Intent().putExtra(PedidoVendaConsultaView.CANCELAR_FROM_CATALOGO, true)
                .putExtra(PedidoVendaConsultaView.FROM_CATALOGO, true).putExtra("id", -1));
        assertEquals("4", local("select status from pedido where _id = -1"));
        assertFalse(mensagem().startsWith("Confirma"));
        // The cancel extra is cleared from the intent once used.
        assertFalse(mTela.getIntent().hasExtra(PedidoVendaConsultaView.CANCELAR_FROM_CATALOGO));
    }
}
