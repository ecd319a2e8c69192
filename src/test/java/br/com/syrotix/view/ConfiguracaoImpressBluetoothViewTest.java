/*
 * Robolectric tests of the Bluetooth printer settings screen, and of how the main screen reaches
 * it. Before each test, setUp releases and activates the device, turns the shadow Bluetooth
 * adapter on and registers one bonded printer. The print test sets the printer in
 * parametros_dispositivo by SQL. It passes a denied, then granted, BLUETOOTH_CONNECT request and
 * reads back the bytes the print sent to the printer's socket. The settings test fills the form,
 * saves, checks the stored row, then reopens the screen to see the saved values. The last test
 * checks which activity each menu item of the main screen starts.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.model.geral.Parametros;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoImpressBluetoothViewTest {
    /**
     * The only bonded device. The print test reads the bytes written to its RFCOMM socket.
     */
    private BluetoothDevice mImpressora;

    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        // Both permissions start out granted, so each test removes BLUETOOTH_CONNECT itself to
        // force the request path.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // 1 goes where other tests pass the port of a started test server, and no server is
        // started in this class.
        TestSupport.ativarDispositivo(1);

        BluetoothAdapter adapter = ((BluetoothManager) TestSupport.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        mImpressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The print test stores this name in impressora_bluetooth_nome, and the settings test
        // expects it back in the saved row and on the reopened screen.
        shadowOf(mImpressora).setName("MPT-II");
        // A one-element bonded set makes this device item 0 of the printer chooser, which the
        // settings test clicks.
        shadowOf(adapter).setBondedDevices(Collections.singleton(mImpressora));
    }

    @Test
    public void testeDeImpressaoEnviaAPaginaAImpressoraPareada() throws Exception {
        // Printing is enabled and the printer is named up front, so the print goes to MPT-II
        // without the chooser.
        TestSupport.sql("update parametros_dispositivo set utiliza_impressora_bluetooth = 1, impressora_bluetooth_nome = 'MPT-II'");
        ConfiguracaoImpressBluetoothView view = Robolectric.buildActivity(ConfiguracaoImpressBluetoothView.class).setup().get();

        // sem BLUETOOTH_CONNECT, a de que a conexão precisa, a tela pede a permissão; a resposta chega à tela,
        // que a repassa ao fragmento, e a impressão segue sem abrir a escolha da impressora
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        view.findViewById(R.id.ConfiguracaoFrag_TestarImpressora).performClick();
        // The captured request supplies the request code and permission list that are fed back to
        // the screen below.
        ShadowActivity.PermissionsRequest pedido = shadowOf(view).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, pedido.requestedPermissions);
        // Nothing is shown yet, because printing only starts once the permission answer arrives.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Robolectric does not answer the request itself, so the test delivers the result,
        // granted, with the captured code.
        view.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(ShadowDialog.getLatestDialog().isShowing());  // "Imprimindo"
        // The print runs in the background. The dialog closing marks its end, and assertTrue
        // requires aguardar to report that the condition was met.
        assertTrue(TestSupport.aguardar(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // Asks the device for the socket of BluetoothPrinter.SPP_UUID, whose shadow output sink
        // holds what the print wrote.
        InputStream saida = shadowOf(mImpressora.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID)).getOutputStreamSink();
        byte[] bytes = new byte[saida.available()];
        // The buffer is sized by available(), and read must fill all of it in one call.
        assertEquals(bytes.length, saida.read(bytes));
        // ISO-8859-1 maps each byte to exactly one char, so control bytes survive unchanged for
        // the contains and endsWith checks.
        String pagina = new String(bytes, StandardCharsets.ISO_8859_1);

        // ESC @ + página de código, o nome do tipo centralizado, os textos, EAN-13, QR e o traço
        assertArrayEquals(new byte[]{0x1B, '@', 0x1B, 't', 16, 0x1B, 'a', 1}, Arrays.copyOf(bytes, 8));
        assertTrue(pagina.contains("ESC/POS\033d\002"));
        assertTrue(pagina.contains("\033a\002\035!\"\033M\000Alinhado a direita"));
        assertTrue(pagina.contains("\035kC\r1234567890128"));
        assertTrue(pagina.contains("\035(k\031\0001P0http://empresa.example"));
        // Unlike the fragment checks above, endsWith pins the page trailer to the very end of the
        // output.
        assertTrue(pagina.endsWith("--------------------------------\n\033d\002\033@\033t\020"));
    }

    @Test
    public void configuracaoGravadaEReaberta() throws Exception {
        // Starts from the default parameters, with no SQL, so every saved value comes from the
        // clicks below.
        ConfiguracaoImpressBluetoothView view = Robolectric.buildActivity(ConfiguracaoImpressBluetoothView.class).setup().get();

        // Tapping the row toggles the switch that the reopened screen is expected to show checked.
        view.findViewById(R.id.ConfiguracaoFrag_lyImpressoraBluetoothUtiliza).performClick();
        ((Spinner) view.findViewById(R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth)).setSelection(1);
        // Gives the spinner's selection callback time to run before the form is saved.
        TestSupport.esperar(100);

        // sem BLUETOOTH_CONNECT o botão pede a permissão; concedida, a escolha da impressora abre sem outro toque
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        view.findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(view).getLastRequestedPermission();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        view.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Item 0 is MPT-II, the only bonded device.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        view.findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout).performClick();
        ListView layouts = ShadowDialog.getLatestDialog().findViewById(R.id.DinamicaConsultaView_lvResultado);
        // Entry 1 of the layout lookup carries id 4, which is the fk_layout_futura_mobile value
        // expected after saving.
        assertEquals("4 - Pedido bobina 58 mm", layouts.getItemAtPosition(1));
        shadowOf(layouts).performItemClick(1);

        shadowOf(view).clickMenuItem(R.id.menu_cadastro_salvar);
        // Saving closes the screen, so isFinishing also shows that the save went through.
        assertTrue(view.isFinishing());

        try (Cursor c = BaseDados.getInstance().select("select utiliza_impressora_bluetooth, impressora_bluetooth_tipo, impressora_bluetooth_nome, "
                + "fk_layout_futura_mobile from parametros_dispositivo where _id = 1", null)) {
            assertTrue(c.moveToFirst());
            // The expected 1|1|MPT-II|4 is the switch on, spinner position 1, the chosen device
            // and layout id 4.
            assertEquals("1|1|MPT-II|4", c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getInt(3));
        }
        // Saving also updates the in-memory Parametros singleton, not only the database row.
        assertEquals("Pedido bobina 58 mm", Parametros.getInstace().getLayoutFuturaMobileDescricao());

        // reaberta, a tela mostra o que foi gravado
        Parametros.setInstace(null);
        ConfiguracaoImpressBluetoothView reaberta = Robolectric.buildActivity(ConfiguracaoImpressBluetoothView.class).setup().get();
        assertTrue(((Switch) reaberta.findViewById(R.id.ConfiguracaoFrag_swImpressoraBluetooth)).isChecked());
        assertEquals(1, ((Spinner) reaberta.findViewById(R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth)).getSelectedItemPosition());
        // Getlookup fields show their chosen value through getAutoFitTextViewText.
        assertEquals("MPT-II", ((Getlookup) reaberta.findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth)).getAutoFitTextViewText());
        assertEquals("Pedido bobina 58 mm", ((Getlookup) reaberta.findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout)).getAutoFitTextViewText());
    }

    @Test
    public void telasDeConfiguracaoPeloMenuDaTelaPrincipal() {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.menu_configuracao_impressora);
        // getNextStartedActivity removes the intent it returns, so the next check sees the intent
        // of the second menu item.
        assertEquals(ConfiguracaoImpressBluetoothView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_configuracao_lista);
        assertEquals(ConfiguracaoListaView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
