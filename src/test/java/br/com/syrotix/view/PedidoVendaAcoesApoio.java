/*
 * Abstract Robolectric base for the order-action tests that rebuilds the device and a test server
 * before each test and then drives the order query screen the way a user would. preparar resets
 * the device, logs out, starts the server and activates the device against the port it returns,
 * seeds local rows and registers one bonded, enabled bluetooth printer. Subclasses call abrir
 * first, which sets mTela for acao, then tap cards, pick list options and fill the print dialog.
 * Printer output comes from a socket sink that novaImpressao replaces and impresso drains; because
 * esperarAte drains it on every poll, novaImpressao must run before the click that starts
 * printing.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.controleacesso.ControleAcesso;

/**
 * Aparelho e gestos comuns aos testes das ações do pedido (issue 9). Servidor: pedido 1 ('1001', aberto,
 * R$ 29,00) de seed.sql; aparelho: o mesmo pedido já enviado e o pedido -1 (R$ 10,55) ainda não enviado.
 */
public abstract class PedidoVendaAcoesApoio {
    protected PedidoVendaConsultaView mTela;
    /**
     * Bonded bluetooth device created in preparar; novaImpressao opens each new socket on it.
     */
    private BluetoothDevice mImpressora;
    /**
     * Output sink of the socket from the latest novaImpressao; null until that is first called,
     * and impresso then returns only what was already buffered.
     */
    private InputStream mSaida;
    /**
     * Bytes printed since the last novaImpressao, built up by impresso across polls.
     */
    private final ByteArrayOutputStream mImpresso = new ByteArrayOutputStream();

    @Before
    public void preparar() throws Exception {
        // Device reset and logout run before activation so no session or setting from an earlier
        // test leaks in.
        TestSupport.liberarAparelho();
        ControleAcesso.getInstance().logout();
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
        // Order -1 has no number and origin 1, while order 1 ('1001') has origin 0 and was issued
        // two days earlier; both have status 1.
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_cliente, status) values (2, 'Maria', 1, 0)",
                "insert into tipo_pedido (_id, descricao, tipo) values (1, 'Venda', 0)",
                "insert into sys_usuario (_id, nome, senha, fk_funcionario) values (1, 'João', '123', 4)",
                "insert into pedido (_id, nro_pedido, fk_empresa, fk_cadastro, fk_tipo_pedido, data_emissao, total_pedido, status, origem) values "
                        + "(-1, null, 1, 2, 1, datetime('now', 'localtime'), 10.55, 1, 1), "
                        + "(1, '1001', 1, 2, 1, datetime('now', '-2 days', 'localtime'), 29, 1, 0)");

        // impressora bluetooth pareada 'MPT-II'
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // BLUETOOTH_CONNECT is granted first so the adapter and device calls below are allowed
        // under the shadowed permission checks.
        BluetoothAdapter adapter = ((BluetoothManager) TestSupport.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        mImpressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(mImpressora).setName("MPT-II");
        // The bonded set holds only this device, so any lookup by bonded name finds it alone.
        shadowOf(adapter).setBondedDevices(Collections.singleton(mImpressora));
    }

    @After
    public void encerrar() throws Exception {
        // Stops the server started in preparar so the next test starts a new one.
        TestSupport.pararServidor();
    }

    //region Tela
    protected static void parametros(String sets) {
        // The argument is pasted into the SQL as is, for example "pedido_baixa_utiliza = 1", so
        // several settings are passed as one comma-separated string.
        TestSupport.sql("update parametros_dispositivo set " + sets);
        // Reloads the shared parameter instance so that code run after this sees the updated row;
        // tests call it before the step that depends on the setting.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
    }

    protected PedidoVendaConsultaView abrir(Intent intent) {
        // setup() takes the activity through create, start and resume; the short wait that follows
        // gives background loading time to post its results.
        mTela = Robolectric.buildActivity(PedidoVendaConsultaView.class, intent).setup().get();
        TestSupport.esperar(100);
        return mTela;
    }

    /** Toca o card do pedido (1,5 s de bloqueio entre toques) e escolhe a opção do menu do pedido. */
    protected void acao(String id, int opcao) {
        // 1600 ms is longer than the 1.5 s click block, so a tap right after an earlier action is
        // not ignored.
        TestSupport.esperar(1600);
        RecyclerView rv = mTela.findViewById(R.id.PedidoVendaView_rvRegistros);
        // A fixed 480x4000 measure and layout makes the RecyclerView bind a holder for each row;
        // without it findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        // Every card whose ID text equals id gets a click, so an id missing from the list opens no
        // menu and escolher then fails by timeout.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View card = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) card.findViewById(R.id.PedidoVenda_Pedido_tvID)).getText().toString().equals(id))
                card.findViewById(R.id.lyPedidoVendaItemLayout).performClick();
        }
        // opcao is a string resource, so the menu entry is matched by its localized text.
        escolher(TestSupport.app().getString(opcao));
    }

    protected static List<String> itens() {
        // Reading the latest alert dialog's items can throw when no such dialog or list exists;
        // the empty list lets callers poll this until the list shows up.
        try {
            List<String> itens = new ArrayList<>();
            for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
                itens.add(item.toString());
            return itens;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** Espera uma lista com a opção e a toca. */
    protected void escolher(String opcao) {
        // Waits until the option appears, then looks up its index again so the click hits the
        // current list.
        esperarAte(() -> itens().contains(opcao));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(itens().indexOf(opcao));
        TestSupport.esperar(100);
    }

    protected void responder(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        TestSupport.esperar(100);
    }

    /** Espera o diálogo de impressão do pedido e escolhe documento, tipo de impressora e bobina. */
    protected Dialog impressao(int tipo, int tipoImpressora, int bobina) {
        // The dialog may open after a server round trip, so this waits for the spinner to appear
        // in any showing dialog.
        esperarAte(() -> dialogo(R.id.PedidoImpressaoTipoDialog_spTipo) != null);
        Dialog d = null;
        // Keeps the last showing dialog in the shown list that holds the spinner; the three
        // selections are spinner positions, such as enum ordinals.
        for (Dialog aberto : ShadowDialog.getShownDialogs())
            if (aberto.isShowing() && aberto.findViewById(R.id.PedidoImpressaoTipoDialog_spTipo) != null)
                d = aberto;
        ((Spinner) d.findViewById(R.id.PedidoImpressaoTipoDialog_spTipo)).setSelection(tipo);
        ((Spinner) d.findViewById(R.id.PedidoImpressaoTipoDialog_spTipoImpressora)).setSelection(tipoImpressora);
        ((Spinner) d.findViewById(R.id.PedidoImpressaoTipoDialog_spBobina)).setSelection(bobina);
        TestSupport.esperar(100);
        return d;
    }

    /** A view do diálogo aberto mais recente que a tem (um progresso pode estar por cima). */
    protected static View dialogo(int id) {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog down so a progress dialog on top does not hide the view
        // below it; returns null when no showing dialog has the id.
        for (int i = dialogos.size() - 1; i >= 0; i--)
            if (dialogos.get(i).isShowing() && dialogos.get(i).findViewById(id) != null)
                return dialogos.get(i).findViewById(id);
        return null;
    }

    protected void esperarAte(BooleanSupplier condicao) {
        // Draining the printer socket on each poll keeps bytes in mImpresso while the condition
        // waits, so impresso() checks inside the condition see them.
        boolean ok = TestSupport.aguardar(() -> {
            impresso();
            return condicao.getAsBoolean();
        });
        // On timeout the assertion message carries the text of the newest dialog message, or an
        // empty string.
        assertTrue("última mensagem: " + mensagem(), ok);
    }

    protected static String mensagem() {
        View tv = dialogo(android.R.id.message);
        // Returns "" when no showing dialog has a message view, which keeps it usable inside poll
        // conditions.
        return tv instanceof TextView ? ((TextView) tv).getText().toString() : "";
    }
    //endregion

    //region Impressora bluetooth
    /** Socket novo para a próxima impressão; os bytes dela são lidos enquanto o teste espera. */
    protected void novaImpressao() throws Exception {
        // Resetting the device shadow lets the next createRfcommSocketToServiceRecord give a
        // socket whose sink holds only the next print.
        ShadowBluetoothDevice.reset();
        mSaida = shadowOf(mImpressora.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID)).getOutputStreamSink();
        // Clears earlier output so a check such as a total line cannot match text from the
        // previous print.
        mImpresso.reset();
    }

    /** Texto impresso até agora (bytes do socket, comandos incluídos). */
    protected String impresso() {
        try {
            // Reads whatever is available in batches and appends only the count read() returned.
            while (mSaida != null && mSaida.available() > 0) {
                byte[] b = new byte[mSaida.available()];
                mImpresso.write(b, 0, mSaida.read(b));
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Decoded as windows-1252, one char per byte, so raw printer command bytes stay in the
        // text next to the printed words.
        return new String(mImpresso.toByteArray(), Charset.forName("windows-1252"));
    }

    /** A linha de total como o layout a monta: rótulo à esquerda, valor encostado na coluna pColunas. */
    protected static String linhaTotal(String pRotulo, String pValor, int pColunas) {
        // Pads the gap with spaces so the value ends at column pColunas; for ("TOTAL R$", "10,55",
        // 32) that is 8 + 19 spaces + 5 characters. If label and value exceed pColunas,
        // String.repeat throws IllegalArgumentException.
        return pRotulo + " ".repeat(pColunas - pRotulo.length() - pValor.length()) + pValor;
    }
    //endregion

    //region Dados
    protected static void servidorSql(String... comandos) throws Exception {
        // Each statement runs on the server's own connection and one commit follows them all, so
        // the app sees all changes at once.
        for (String sql : comandos)
            servidor.Servidor.getBanco().createStatement().execute(sql);
        servidor.Servidor.getBanco().commit();
    }

    /** Pedido 1 baixado em dinheiro, no servidor e no aparelho. */
    protected static void pedidoBaixado() throws Exception {
        // The server order gets status 2, a settlement time and a payment of type 0 for the full
        // 29.
        servidorSql("update pedido set status = 2, data_baixa = current_timestamp where id = 1",
                "insert into pedido_pgto (id, fk_pedido, tipo_pgto, valor) values (1, 1, 0, 29)");
        // Only the local status is changed; no local payment row is written.
        TestSupport.sql("update pedido set status = 2 where _id = 1");
    }
    //endregion
}
