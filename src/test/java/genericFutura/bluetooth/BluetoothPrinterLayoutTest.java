/*
 * Drives the Bluetooth printer classes against a Robolectric-shadowed adapter with one bonded
 * device. It captures the bytes each print job writes to the shadow socket and turns them back
 * into printed lines to check their content and width. conectar builds a fresh printer for each
 * job, and enviado runs the job on a second thread while draining the socket. linhas strips the
 * ESC/POS commands and stores per-line column counts in mLarguras. assertLargura reads those
 * counts, so it must follow the linhas call whose result it checks.
 */
package genericFutura.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.syrotix.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterLayoutTest {
    /**
     * Issuer block shared by the NFC-e and SAT documents. Its company name (48 characters) and
     * street (39) are wider than 32 columns, so a narrow layout that printed them whole would fail
     * assertLargura.
     */
    private static final String EMIT = "<emit><CNPJ>12345678000195</CNPJ><xNome>Comercio de Materiais Escolares e Papelaria Ltda</xNome>"
            + "<xFant>Papelaria Central do Bairro Alto</xFant><enderEmit><xLgr>Avenida Presidente Juscelino Kubitschek</xLgr><nro>1500</nro>"
            + "<xBairro>Centro</xBairro><xMun>Sao Paulo</xMun><UF>SP</UF></enderEmit><IE>111222333444</IE></emit>";
    /**
     * A single item whose 49-character description is too wide for one narrow line; quantity 2 at
     * 617.25 gives the 1234.50 that every total below repeats.
     */
    private static final String DET = "<det nItem=\"1\"><prod><cProd>10</cProd><xProd>Caderno universitario capa dura 96 folhas pautado</xProd>"
            + "<qCom>2.0000</qCom><uCom>UN</uCom><vUnCom>617.25</vUnCom><vProd>1234.50</vProd></prod></det>";
    /**
     * The Id carries the 44-digit access key, and the test expects its first 36 digits on one
     * 48-column line in groups of four separated by single spaces.
     */
    private static final String NFCE = "<nfeProc><NFe><infNFe Id=\"NFe35250712345678000195650010000001231000001234\"><ide><serie>1</serie><nNF>123</nNF>"
            + "<dhEmi>2025-07-07T10:00:00-03:00</dhEmi><tpAmb>2</tpAmb></ide>" + EMIT + "<dest><CPF>12345678909</CPF></dest>" + DET
            + "<total><ICMSTot><vProd>1234.50</vProd><vDesc>0.00</vDesc><vNF>1234.50</vNF><vTotTrib>120.00</vTotTrib></ICMSTot></total>"
            + "<pag><detPag><tPag>03</tPag><vPag>1234.50</vPag></detPag></pag></infNFe>"
            + "<infNFeSupl><qrCode>https://nfce.sefaz.example/qrcode?p=35250712345678000195650010000001231000001234|2|2|1|ABC</qrCode>"
            + "<urlChave>https://nfce.sefaz.example/consulta</urlChave></infNFeSupl></NFe></nfeProc>";
    /**
     * The payment is larger than vNF, so vTroco is filled; date and time arrive split as dEmi and
     * hEmi, and the test expects them joined as dd/MM/yyyy HH:mm:ss.
     */
    private static final String SAT = "<CFe><infCFe Id=\"CFe35250712345678000195590000123450000011234567\"><ide><nserieSAT>900012345</nserieSAT><nCFe>000011</nCFe>"
            + "<dEmi>20250707</dEmi><hEmi>100000</hEmi><tpAmb>2</tpAmb><assinaturaQRCODE>QUJD</assinaturaQRCODE></ide>" + EMIT + DET
            + "<total><ICMSTot><vProd>1234.50</vProd><vDesc>0.00</vDesc></ICMSTot><vCFe>1234.50</vCFe><vCFeLei12741>120.00</vCFeLei12741></total>"
            + "<pgto><MP><cMP>01</cMP><vMP>1300.00</vMP></MP><vTroco>65.50</vTroco></pgto></infCFe></CFe>";
    /**
     * Both the root and ide carry a dEmi/hEmi pair; the test expects the 10:15:00 time, so the
     * layout must read the pair inside ide rather than the one at the root.
     */
    private static final String SAT_CANC = "<CFeCanc><infCFe Id=\"CFe35250712345678000195590000123450000021234560\" chCanc=\"CFe35250712345678000195590000123450000011234567\">"
            + "<dEmi>20250707</dEmi><hEmi>100000</hEmi><ide><nserieSAT>900012345</nserieSAT><nCFe>000012</nCFe><dEmi>20250707</dEmi><hEmi>101500</hEmi>"
            + "<tpAmb>2</tpAmb><assinaturaQRCODE>QUJD</assinaturaQRCODE></ide>" + EMIT + "<total><vCFe>1234.50</vCFe></total></infCFe></CFeCanc>";

    private BluetoothAdapter mAdapter;
    private BluetoothDevice mImpressora;
    private Activity mActivity;
    private final List<Integer> mLarguras = new ArrayList<>();

    @Before
    public void setUp() {
        // The device is activated with id 1 after the permission is granted; the adapter is
        // enabled and the printer bonded under the name that conectar passes, since
        // impressoraAusenteOuPedidoInexistente shows a name that is not bonded is refused.
        TestSupport.liberarAparelho();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        TestSupport.ativarDispositivo(1);
        mAdapter = ((BluetoothManager) TestSupport.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(mAdapter).setEnabled(true);
        mImpressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(mImpressora).setName("MPT-II");
        shadowOf(mAdapter).setBondedDevices(Collections.singleton(mImpressora));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Resetting the shadow before each build gives every job its own socket, so enviado reads only
     * the bytes of that job.
     */
    private BluetoothPrinter conectar(BluetoothPrinterBuilder.BluetoothPrinterType pTipo, String pNome) throws Exception {
        ShadowBluetoothDevice.reset(); // socket novo a cada conexão
        return BluetoothPrinterBuilder.getInstance().setActivity(mActivity).setDeviceName(pNome).setPrinterDeviceType(pTipo).build();
    }

    /** Bytes que chegaram ao socket enquanto pImpressao rodava em outra thread (o pipe do socket tem 1 KB). */
    private byte[] enviado(Impressao pImpressao) throws Exception {
        // The job writes on another thread while this one drains the sink; with a 1 KB pipe,
        // writing everything on one thread would block once the pipe filled.
        InputStream saida = shadowOf(mImpressora.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID)).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A one-slot array lets the lambda hand its exception back, and it is rethrown after the
        // loop so that the test thread sees the failure.
        Exception[] erro = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                pImpressao.run();
            } catch (Exception e) {
                erro[0] = e;
            }
        });
        t.start();
        // Draining continues after the job ends until nothing is pending, so bytes written just
        // before the thread finished are not lost.
        while (t.isAlive() || saida.available() > 0) {
            if (saida.available() > 0)
                bytes.write(saida.read());
            else
                Thread.sleep(5);
        }
        if (erro[0] != null)
            throw erro[0];
        return bytes.toByteArray();
    }

    interface Impressao {
        void run() throws Exception;
    }

    /** Texto impresso por linha, sem os comandos; mLarguras recebe as colunas ocupadas (GS ! dobra a largura). */
    private List<String> linhas(byte[] b) {
        List<String> linhas = new ArrayList<>();
        mLarguras.clear();
        ByteArrayOutputStream linha = new ByteArrayOutputStream();
        // largura sums the columns of the current line; fator is the width multiplier from the
        // last GS !, which ESC @ resets to 1.
        int largura = 0, fator = 1;
        for (int i = 0; i < b.length; ) {
            // cmd is the byte after the prefix, or 0 at the end of the buffer; it is read as
            // signed, which is harmless for the ASCII letters compared here.
            int c = b[i] & 0xFF, cmd = i + 1 < b.length ? b[i + 1] : 0;
            int linhasNovas = 0;
            if (c == 0x1B) {
                if (cmd == '@') fator = 1;
                // ESC d n feeds n lines, so with n = 3 the loop below adds the pending line and
                // then two empty ones of width 0.
                if (cmd == 'd') linhasNovas = b[i + 2];
                // ESC @ is two bytes long; every other ESC command is assumed to be three bytes:
                // the prefix, the letter and one argument.
                i += cmd == '@' ? 2 : 3;
            } else if (c == 0x1D) {
                // GS ! keeps the width multiplier in bits 4 to 6. For 0x11, (0x11 >> 4) & 7 = 1,
                // so fator becomes 2 and each following character counts as two columns.
                if (cmd == '!') fator = ((b[i + 2] >> 4) & 7) + 1;
                // GS k skips 4 + n, where n is its data length; GS ( skips 5 + pL + 256 * pH, so
                // pL 16 and pH 0 skip 21 bytes. Any other GS command is assumed to be three bytes.
                i += cmd == 'k' ? 4 + b[i + 3] : cmd == '(' ? 5 + (b[i + 3] & 0xFF) + 256 * b[i + 4] : 3;
            } else if (c == 0x0A) {
                linhasNovas = 1;
                i++;
            } else {
                // Bytes are kept raw and decoded per line as windows-1252, so each accented
                // code-page byte counts as one character and one column.
                linha.write(c);
                largura += fator;
                i++;
            }
            // Text left after the last line feed is never added, so only lines that were actually
            // ended reach the list.
            for (int n = 0; n < linhasNovas; n++) {
                linhas.add(new String(linha.toByteArray(), Charset.forName("windows-1252")));
                mLarguras.add(largura);
                linha.reset();
                largura = 0;
            }
        }
        return linhas;
    }

    /**
     * Indexes mLarguras with the positions of pLinhas, so it is valid only right after the linhas
     * call that produced pLinhas.
     */
    private void assertLargura(int pColunas, List<String> pLinhas) {
        for (int i = 0; i < pLinhas.size(); i++)
            assertTrue(pLinhas.get(i) + " (" + mLarguras.get(i) + " colunas)", mLarguras.get(i) <= pColunas);
    }

    @Test
    public void cadaLayoutCabeNaLarguraDaBobina() throws Exception {
        // Local rows for order -1, which BluetoothPrinterLayoutVenda reads: one item, its product,
        // and a 46-character observation that is too wide for 32 columns.
        TestSupport.sql("update cadastro set fantasia = 'Papelaria Central do Bairro Alto' where _id = 1",
                "insert into produto (_id, descricao) values (10, 'Caderno universitario capa dura 96 folhas pautado')",
                "insert into pedido (_id, nro_pedido, fk_empresa, data_emissao, total_pedido, observacao) "
                        + "values (-1, '123', 1, '2025-07-07 10:00:00', 1234.5, 'Entregar na portaria do bloco B depois das 14h')",
                "insert into pedido_item (_id, fk_pedido, sequencia, fk_produto, quantidade, valor_unitario) values (-1, -1, 1, 10, 2, 617.25)");

        // pedido no layout 4 (bobina de 58 mm, 32 colunas)
        BluetoothPrinter p1 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        // Right-aligned lines fill exactly 32 characters: "TOTAL R$" is 8 characters, followed by
        // 16 spaces and the 8-character "1.234,50".
        List<String> venda = linhas(enviado(() -> new BluetoothPrinterLayoutVenda(p1, 4, -1).print()));
        assertLargura(32, venda);
        assertTrue(venda.contains("TOTAL R$                1.234,50"));
        assertTrue(venda.contains("  2 x 617,25            1.234,50"));
        assertTrue(venda.contains("Data: 07/07/2025 10:00"));

        BluetoothPrinter p2 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        List<String> nfce = linhas(enviado(() -> new BluetoothPrinterLayoutNFCe(p2, NFCE).print()));
        // The full NFC-e layout is checked at 48 columns and the narrow variants at 32. The
        // payment line reaches 48 only because ã and é each count as a single byte.
        assertLargura(48, nfce);
        assertTrue(nfce.contains("Cartão de Crédito                       1.234,50"));
        assertTrue(nfce.contains("3525 0712 3456 7800 0195 6500 1000 0001 2310"));

        BluetoothPrinter p3 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        assertLargura(32, linhas(enviado(() -> new BluetoothPrinterLayoutNFCeEstreito(p3, NFCE).print())));

        BluetoothPrinter p4 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        List<String> sat = linhas(enviado(() -> new BluetoothPrinterLayoutSATEstreito(p4, SAT).print()));
        assertLargura(32, sat);
        // The vTroco from the XML is printed with a decimal comma and right-aligned to column 32.
        assertTrue(sat.contains("Troco R$                   65,50"));
        assertTrue(sat.contains("07/07/2025 10:00:00"));

        BluetoothPrinter p5 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        List<String> canc = linhas(enviado(() -> new BluetoothPrinterLayoutSATCancelamentoEstreito(p5, SAT_CANC).print()));
        assertLargura(32, canc);
        assertTrue(canc.contains("07/07/2025 10:15:00"));
    }

    @Test
    public void textoNaPaginaDeCodigoOuSemAcentos() throws Exception {
        BluetoothPrinter p1 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        // ESC_POS must send ç and ã as single code-page bytes that decode back under windows-1252,
        // while ESC_POS_SEM_ACENTOS must replace them with plain c and a; feedLine ends the line
        // so that linhas returns it.
        assertEquals(Collections.singletonList("Promoção"), linhas(enviado(() -> {
            p1.writeText("Promoção", 1, 0);
            p1.feedLine(1);
            p1.printContent();
        })));

        BluetoothPrinter p2 = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS_SEM_ACENTOS, "MPT-II");
        assertEquals(Collections.singletonList("Promocao"), linhas(enviado(() -> {
            p2.writeText("Promoção", 1, 0);
            p2.feedLine(1);
            p2.printContent();
        })));
    }

    @Test
    public void impressoraAusenteOuPedidoInexistente() throws Exception {
        try {
            conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "Outra");
            fail();
        } catch (Exception e) {
            assertEquals("Impressora \"Outra\" não pareada.", e.getMessage());
        }

        // com listener a falha vai para ele e nada é enviado
        shadowOf(mAdapter).setEnabled(false);
        // With a listener set, a disabled adapter makes neither build nor printContent throw; the
        // failure arrives through onBluetoothFail, and onSucesso fails the test if success is
        // reported instead.
        String[] falha = new String[1];
        BluetoothPrinter semBluetooth = BluetoothPrinterBuilder.getInstance().setActivity(mActivity).setDeviceName("MPT-II")
                .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                    public void onSucesso() {
                        fail();
                    }

                    public void onBluetoothFail(String pMensagem) {
                        falha[0] = pMensagem;
                    }
                }).build();
        semBluetooth.printContent();
        assertEquals("Bluetooth desativado.", falha[0]);

        shadowOf(mAdapter).setEnabled(true);
        BluetoothPrinter p = conectar(BluetoothPrinterBuilder.BluetoothPrinterType.ESC_POS, "MPT-II");
        try {
            // Order 99 does not exist locally, so the exception from the layout passes out of
            // enviado's thread and its message is checked here.
            enviado(() -> new BluetoothPrinterLayoutVenda(p, 1, 99).print());
            fail();
        } catch (Exception e) {
            assertEquals("Pedido 99 não encontrado.", e.getMessage());
        }
        assertTrue(!mImpressora.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID).isConnected()); // conexão fechada
    }
}
