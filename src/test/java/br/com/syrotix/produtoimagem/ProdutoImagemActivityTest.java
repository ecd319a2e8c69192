/*
 * Exercises the product photo flow. A typed code loads a product. The add button opens
 * CameraActivity. A photo comes from the shadowed camera or from the gallery, passes through the
 * crop editor, and is saved in produto_imagem. Saved photos start with a negative _id as pending
 * and take the server's id once the test server accepts them. setUp starts that server and ties
 * the device to it. It seeds product 1 (known to the server) and product 900 (local only) with
 * barcodes, registers a camera, and opens ProdutoImagemActivity in mTela. Other tests cover the
 * pending marker and resend, pending photos in general sending, the thread that sets thumbnails,
 * grid dialogs, listener removal and receiver cleanup.
 */
package br.com.syrotix.produtoimagem;

import static br.com.syrotix.TestSupport.local;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.produtoimagem.camerafactory.CameraActivity;
import br.com.syrotix.produtoimagem.camerafactory.CameraSurfaceView;
import br.com.syrotix.produtoimagem.cropper.CameraCropperEditor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.view.ProdutoImagemCameraMaisInfoView;

import futura.android.basedados.br.BaseDados;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.ParametrosTipos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import servidor.Banco;
import servidor.Servidor;

/** Fotos de produto: câmera (sombra com uma foto real) ou galeria, recorte, gravação e envio ao servidor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProdutoImagemActivityTest.CameraComFoto.class)
public class ProdutoImagemActivityTest {

    /** A câmera do aparelho: entrega o JPEG preparado pelo teste. */
    @Implements(Camera.class)
    public static class CameraComFoto extends ShadowCamera {
        /**
         * Static so the shadow instance Robolectric creates can see it; each test that takes a
         * picture sets it before pressing the shutter.
         */
        static byte[] sFoto;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Delivers the prepared bytes to the JPEG callback right away, on the calling thread;
            // the shutter and raw callbacks are ignored.
            jpeg.onPictureTaken(sFoto, null);
        }
    }

    /**
     * The photo screen under test; produto() and foto() read it, and tests that rebuild the screen
     * reassign it.
     */
    private ProdutoImagemActivity mTela;

    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        // The value returned by iniciarServidor is passed to ativarDispositivo, so the device's
        // sending goes to this test server.
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
        // produto 1 existe no servidor; 900 só no aparelho
        TestSupport.sql("insert into produto (_id, descricao, referencia) values (1, 'Caderno 96 folhas', 'CAD96'), (900, 'Só no aparelho', 'X900')",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 1, '7890000000011'), (2, 900, '900')");
        // Registers camera 0 with Robolectric so the camera screen finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        mTela = Robolectric.buildActivity(ProdutoImagemActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Builds a solid blue image of the given size and encodes it in the given format at quality
     * 90, giving real decodable JPEG or PNG bytes.
     */
    private static byte[] imagem(int largura, int altura, Bitmap.CompressFormat formato) {
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(formato, 90, saida);
        return saida.toByteArray();
    }

    /**
     * Writes the bytes into the app's cache directory under the given name, replacing any earlier
     * file with that name.
     */
    private static File arquivo(String nome, byte[] dados) throws Exception {
        File arquivo = new File(TestSupport.app().getCacheDir(), nome);
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            saida.write(dados);
        }
        return arquivo;
    }

    /**
     * Polls the local query until it returns esperado; the assertEquals afterwards reports the
     * actual value if the polling gave up.
     */
    private static void aguardar(String sql, String esperado) throws Exception {
        TestSupport.aguardar(() -> esperado.equals(local(sql)));
        assertEquals(esperado, local(sql));
    }

    /**
     * Types the code and fires IME_ACTION_NEXT, as the keyboard's next key would, which makes the
     * screen look up the product; the wait lets the lookup finish.
     */
    private void produto(String codigo) {
        EditText ed = mTela.findViewById(R.id.ProdutoImagemCamera_edCodigoBarra);
        ed.setText(codigo);
        ed.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TestSupport.esperar(100);
    }

    /** FAB da tela de fotos: a câmera do produto, com a pré-visualização ativa. */
    private CameraActivity abrirCamera() {
        mTela.findViewById(R.id.ProdutoImagemCamera_fabNovo).performClick();
        Intent intent = shadowOf(mTela).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraSurfaceView preview = (CameraSurfaceView) ((FrameLayout) camera.findViewById(R.id.CameraPhotoFragment_lyPreview)).getChildAt(0);
        // Robolectric never creates the preview surface, so surfaceCreated is called by hand to
        // start the preview before a picture is taken.
        preview.surfaceCreated(preview.getHolder());
        return camera;
    }

    /** Recorta a foto entregue ao editor e devolve o resultado à câmera; devolve o arquivo recortado. */
    private static File recortar(CameraActivity camera) {
        // The camera starts the crop editor for a result, passing the taken photo's path in the
        // BITMAP_PRODUTO_IMAGEM extra.
        ShadowActivity.IntentForResult pedido = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CameraCropperEditor.class.getName(), pedido.intent.getComponent().getClassName());
        File origem = new File(pedido.intent.getStringExtra(CameraActivity.BITMAP_PRODUTO_IMAGEM));
        CameraCropperEditor editor = Robolectric.buildActivity(CameraCropperEditor.class, pedido.intent).setup().get();
        editor.findViewById(R.id.CameraCropperEditor_btnConcluir).performClick();
        // Finishing the crop must return RESULT_OK with the cropped file's path in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent resultado = shadowOf(editor).getResultIntent();
        // Hands the editor's result back to the camera, as onActivityResult would be called on a
        // device.
        shadowOf(camera).receiveResult(pedido.intent, Activity.RESULT_OK, resultado);
        // The file the editor received is deleted once the crop is accepted.
        assertFalse(origem.exists());
        return new File(resultado.getStringExtra(CameraCropperEditor.CROPPER_RETURN_PATH_FINALLY));
    }

    @Test
    public void fotoDaCameraRecortadaGuardadaEEnviadaAoServidor() throws Exception {
        produto("7890000000011");
        assertEquals("Caderno 96 folhas", ((TextView) mTela.findViewById(R.id.ProdutoImagemCamera_Descricao)).getText().toString());

        CameraActivity camera = abrirCamera();
        // Set after the camera opens and before the shutter button, so the shadow hands back this
        // 2400 x 1600 JPEG.
        CameraComFoto.sFoto = imagem(2400, 1600, Bitmap.CompressFormat.JPEG);
        camera.findViewById(R.id.CameraPhotoFragment_fabFoto).performClick();
        File foto = recortar(camera);

        // o recorte fica com no máximo 1024 px no maior lado
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(foto.getAbsolutePath(), opcoes);
        // The longer side is scaled to 1024: 1024 / 2400 scales 1600 to 682.67, which lands on 683
        // px.
        assertEquals(1024, opcoes.outWidth);
        assertEquals(683, opcoes.outHeight);

        Thread.sleep(200);
        camera.findViewById(R.id.CameraPhotoFragment_fabConcluir).performClick();
        TestSupport.esperar(100);
        assertTrue(camera.isFinishing());

        // gravada no aparelho (pendente) e enviada: o _id passa a ser o do servidor
        aguardar("select count(*) from produto_imagem where fk_produto = 1 and _id > 0", "1");
        assertEquals(foto.getAbsolutePath(), local("select foto from produto_imagem where fk_produto = 1"));
        List<Map<String, Object>> linhas = Banco.consultar(Servidor.getBanco(), "SELECT ID, IMAGEM FROM PRODUTO_IMAGEM WHERE FK_PRODUTO = 1");
        assertEquals(1, linhas.size());
        // The local row now carries the same ID as the server row.
        assertEquals(local("select _id from produto_imagem where fk_produto = 1"), String.valueOf(linhas.get(0).get("ID")));
        java.sql.Blob imagem = (java.sql.Blob) linhas.get(0).get("IMAGEM");
        // The server stores exactly the cropped file's bytes; Blob.getBytes counts positions from
        // 1.
        assertArrayEquals(Files.readAllBytes(foto.toPath()), imagem.getBytes(1, (int) imagem.length()));
    }

    @Test
    public void fotoDaGaleriaEFalhaNoEnvioFicaPendente() throws Exception {
        produto("900");
        CameraActivity camera = abrirCamera();

        // só jpg, jpeg ou png
        camera.findViewById(R.id.image_gallery).performClick();
        Intent galeria = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        shadowOf(camera).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo("animacao.gif", new byte[]{1, 2}))));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Formato"));
        // nada foi aberto depois da galeria
        assertEquals(Intent.ACTION_PICK, shadowOf(camera).peekNextStartedActivity().getAction());

        File png = arquivo("galeria.png", imagem(300, 200, Bitmap.CompressFormat.PNG));
        shadowOf(camera).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        File foto = recortar(camera);
        // The gallery file itself survives, so the file deleted during recortar was a copy made
        // for the editor.
        assertTrue(png.exists());
        // A 300 px wide image is under the 1024 px limit and keeps its width.
        assertEquals(300, BitmapFactory.decodeFile(foto.getAbsolutePath()).getWidth());

        Thread.sleep(200);
        camera.findViewById(R.id.CameraPhotoFragment_fabConcluir).performClick();
        TestSupport.esperar(100);

        // o servidor não conhece o produto 900: a foto continua pendente, com a marca na lista
        assertTrue(TestSupport.aguardar(() -> mensagemDoDialogo().contains("900")));
        // A negative _id means the photo is still pending.
        assertTrue(Integer.parseInt(local("select _id from produto_imagem where fk_produto = 900")) < 0);

        // com o produto no servidor, tocar na foto pendente (tela aberta de novo) a reenvia
        Banco.executar(Servidor.getBanco(), "INSERT INTO PRODUTO (ID, DESCRICAO) VALUES (900, 'Só no aparelho')");
        // A new screen instance reloads the photo list from the local table, which now shows the
        // pending marker.
        mTela = Robolectric.buildActivity(ProdutoImagemActivity.class).setup().get();
        produto("900");
        View item = foto();
        assertEquals(View.VISIBLE, item.findViewById(R.id.ProdutoImagemItemCamera_ivEnvioPendente).getVisibility());
        // Tapping a pending photo resends it instead of opening its details.
        item.findViewById(R.id.ProdutoImagemItemCamera_ivImagem).performClick();
        aguardar("select count(*) from produto_imagem where fk_produto = 900 and _id > 0", "1");

        // enviada: sem a marca, e o toque abre os detalhes da foto
        TestSupport.aguardar(() -> foto().findViewById(R.id.ProdutoImagemItemCamera_ivEnvioPendente).getVisibility() == View.GONE);
        item = foto();
        assertEquals(View.GONE, item.findViewById(R.id.ProdutoImagemItemCamera_ivEnvioPendente).getVisibility());
        item.findViewById(R.id.ProdutoImagemItemCamera_ivImagem).performClick();
        Intent detalhe = shadowOf(mTela).getNextStartedActivity();
        assertEquals(ProdutoImagemCameraMaisInfoView.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(900, detalhe.getIntExtra("produto_id", 0));
        // The detail screen receives the photo's new server id, read back from the local row.
        assertEquals(local("select _id from produto_imagem where fk_produto = 900"), String.valueOf(detalhe.getIntExtra("produto_imagem_id", 0)));
    }

    /**
     * Lays out the photo list at 480 x 200 px so its first row view exists, and checks the product
     * has exactly one photo.
     */
    private View foto() {
        RecyclerView rv = mTela.findViewById(R.id.ProdutoImagemCamera_rvImage);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 200);
        assertEquals(1, rv.getAdapter().getItemCount());
        return rv.getChildAt(0);
    }

    @Test
    public void semProdutoOuSemFotoNaoContinua() {
        mTela.findViewById(R.id.ProdutoImagemCamera_fabNovo).performClick();
        // Without a product nothing starts; a dialog asks for a product to be selected first.
        assertEquals(null, shadowOf(mTela).getNextStartedActivity());
        assertEquals(mTela.getString(R.string.necessario_selecionar_produto),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        produto("7890000000011");
        CameraActivity camera = abrirCamera();
        // Finishing with no photo taken shows a dialog, leaves the camera open and writes no row.
        camera.findViewById(R.id.CameraPhotoFragment_fabConcluir).performClick();
        assertEquals(camera.getString(R.string.impossivel_continuar_nenhuma_foto_tirada),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(camera.isFinishing());
        assertEquals("0", local("select count(*) from produto_imagem"));
    }

    @Test
    public void fotoPendenteFicaForaDoEnvioGeral() throws Exception {
        // Seeds a pending photo with id -2 and a list that exists only on the device, with id -1.
        TestSupport.sql("insert into produto_imagem (_id, fk_produto, foto) values (-2, 1, '" + arquivo("f.jpg", new byte[]{1}) + "')",
                "insert into produto_lista (_id, descricao) values (-1, 'Lista do aparelho')");
        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        // BuscaRegistroPendente returns true here because there is pending data; executarSincrono
        // then runs the send on this thread.
        assertTrue(envio.BuscaRegistroPendente());
        envio.executarSincrono();

        // After the general send no negative-id list remains, yet the photo keeps -2: general
        // sending leaves pending photos alone.
        assertEquals("0", local("select count(*) from produto_lista where _id < 0"));
        assertEquals("-2", local("select _id from produto_imagem"));
    }

    /** A foto da linha entra pela thread da tela quando a leitura termina, não pela thread que a lê. */
    @Test
    public void fotoDaLinhaPelaThreadDaTela() throws Exception {
        // Seeds a photo row that already has a positive id, with a real 64 x 64 JPEG file behind
        // it.
        TestSupport.sql("insert into produto_imagem (_id, fk_produto, foto) values (5, 1, '" + arquivo("l.jpg", imagem(64, 64, Bitmap.CompressFormat.JPEG)) + "')");
        produto("7890000000011");
        RecyclerView rv = mTela.findViewById(R.id.ProdutoImagemCamera_rvImage);
        ImageView iv = foto().findViewById(R.id.ProdutoImagemItemCamera_ivImagem);
        // The first bind loads the thumbnail asynchronously, so the test waits until the ImageView
        // has a bitmap.
        assertTrue(TestSupport.aguardar(() -> bitmap(iv) != null));
        // Rebinding the row clears the image; after 500 ms the background read has had time to
        // finish but the bitmap is still null.
        rv.getAdapter().onBindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        Thread.sleep(500);
        assertNull(bitmap(iv));
        TestSupport.esperar(100);
        // Only after main-looper work runs does the bitmap appear, showing the result is posted to
        // the UI thread.
        assertNotNull(bitmap(iv));
    }

    private static Bitmap bitmap(ImageView iv) {
        // Returns null when the view has no drawable; otherwise the drawable is read as a
        // BitmapDrawable.
        return iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    /** Código de grade lido pela câmera abre uma só busca; com a tela recriada, a busca abre na tela nova. */
    @Test
    public void gradeNaTelaAtual() {
        TestSupport.sql("insert into produto_grade (_id, descricao, referencia) values (501, 'Camiseta escolar', 'CAMIS')",
                "insert into produto (_id, descricao, referencia, fk_produto_grade) values (501, 'Camiseta P', 'CAMIS-P', 501)");
        // onCapture receives the grid reference as a camera read would; only one of the dialogs
        // shown may be a grid dialog.
        mTela.onCapture("CAMIS");
        TestSupport.esperar(100);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.DialogProdutoGrade_rvProdutos) != null).count());

        // recreate destroys the activity and builds a new instance, and get returns that new one.
        mTela = Robolectric.buildActivity(ProdutoImagemActivity.class).setup().recreate().get();
        produto("CAMIS");
        // The grid dialog opened after recreation uses the new screen as its context.
        assertSame(mTela, ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoGrade_rvProdutos).getContext());
    }

    /** Sem produto, o código por ID é nulo; miniatura pronta depois de tirado o ouvinte não o chama. */
    @Test
    public void cameraSemProdutoESemOuvinte() throws Exception {
        // With the code type set to ID and no product loaded, getCarregarProdutoByType returns
        // null.
        TestSupport.sql("update parametros_dispositivo set produto_codigo_tipo = " + ParametrosTipos.ProdutoCodigoTipo.ID.ordinal());
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        ProdutoImagemCamera camera = new ProdutoImagemCamera();
        assertNull(camera.getCarregarProdutoByType());

        // The listener is set and the thread started, a photo is added, then the thread is stopped
        // and the listener cleared before the wait.
        camera.setListener(() -> { });
        camera.startThread();
        camera.addFoto(arquivo("m.jpg", imagem(64, 64, Bitmap.CompressFormat.JPEG)).getAbsolutePath(), mTela.getResources());
        camera.stopThread();
        camera.setListener(null);
        TestSupport.esperar(100);
        // The thumbnail is still produced even though no listener remains to be told about it.
        assertNotNull(camera.getFoto(0).getPreview());
    }

    /** Sair da câmera pelo voltar encerra o receptor da tela de fotos. */
    @Test
    public void voltarDaCameraEncerraOReceptor() {
        produto("7890000000011");
        abrirCamera().onBackPressed();
        TestSupport.esperar(100);
        // After leaving the camera with back, nothing is registered for the
        // bitmap_produto_imagem_intent_filter action.
        assertFalse(shadowOf(TestSupport.app()).hasReceiverForIntent(new Intent("bitmap_produto_imagem_intent_filter")));
    }

    private static String mensagemDoDialogo() {
        // Returns an empty string when there is no dialog or no message view, so the polling
        // condition that calls it cannot throw.
        TextView mensagem = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return mensagem == null ? "" : mensagem.getText().toString();
    }
}
