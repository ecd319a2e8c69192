/*
 * Shows a camera fragment, lets the user take a photo or pick one from the gallery, and sends each
 * image through CameraCropperEditor. The cropped results are collected in a ProdutoImagemCamera
 * for the product whose id came in the starting intent. execute is the entry point: it registers a
 * broadcast receiver on the calling activity, then starts this screen. Saving broadcasts with a
 * success extra and going back broadcasts without one; the receiver unregisters on the first
 * broadcast and calls the listener only on success. The ProdutoImagemCamera is built and its
 * thread started in onCreate, and the thread is stopped in onDestroy.
 */
package br.com.syrotix.produtoimagem.camerafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.R;
import br.com.syrotix.produtoimagem.ProdutoImagemCamera;
import br.com.syrotix.produtoimagem.cropper.CameraCropperEditor;

import futura.android.application.br.ExceptionRes;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.validador.UriUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class CameraActivity extends AppCompatActivity {

    /**
     * Request code for the cropper; an OK result carries the final path under
     * CROPPER_RETURN_PATH_FINALLY, which becomes a new Foto.
     */
    public static final int BITMAP_ACTIVITY_RESULT = 1;
    public static final String BITMAP_PRODUTO_IMAGEM = "produto_imagem_bitmap";
    public static final String BITMAP_PRODUTO_IMAGEM_PREFIX = "foto_pimg_";
    public static final String BITMAP_PRODUTO_IMAGEM_ID_PRODUTO = "bitmap_produto_imagem_id_produto";
    private static final String BITMAP_PRODUTO_IMAGEM_SUCCESS = "bitmap_produto_imagem_success";
    /**
     * A boolean extra stored on the caller's own intent, not on this activity's, so receivers of
     * the same caller can see whether one of them has already acted.
     */
    private static final String BITMAP_PRODUTO_IMAGEM_EXECUTOU = "bitmap_produto_imagem_executou";
    /**
     * Action string shared by the broadcasts sent here and the receiver registered in execute.
     */
    private static final String BITMAP_PRODUTO_IMAGEM_INTENT_FILTER = "bitmap_produto_imagem_intent_filter";
    private CameraPhotoFragment mFragment;
    private boolean mFlash = false;
    private ProdutoImagemCamera mProdutoImagemCamera;
    /**
     * Request code for the gallery pick, kept apart from BITMAP_ACTIVITY_RESULT so
     * onActivityResult can tell the two results apart.
     */
    private static final int RESULT_LOAD_IMG_FROM_GALLERY = 956;
    /**
     * Set in onActivityResult and cleared in onResume, so the opening animation is skipped only on
     * the resume that follows a returned result.
     */
    private boolean mHasStartedActivityForResult;

    public static void execute(Activity pActivity, int pIdProduto, Listener pListener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context pContext, Intent pIntent) {
                // Unregisters on the first broadcast, whatever it holds, so each receiver handles
                // at most one.
                pActivity.unregisterReceiver(this);
                if (pIntent != null) {
                    // If execute ran twice before a broadcast, both receivers hear it: the first
                    // sets the flag to true, and the second sees true and returns, so the listener
                    // fires only once.
                    if (pActivity.getIntent().getBooleanExtra(BITMAP_PRODUTO_IMAGEM_EXECUTOU, false))
                        return;

                    pActivity.getIntent().putExtra(BITMAP_PRODUTO_IMAGEM_EXECUTOU, true);

                    // Only save adds the success extra; the back-button broadcast has none, so
                    // onSuccess is skipped and the receiver simply goes away.
                    if (pIntent.hasExtra(BITMAP_PRODUTO_IMAGEM_SUCCESS))
                        if (pListener != null)
                            pListener.onSuccess();
                }
            }
        };

        Intent intent = new Intent(pActivity, CameraActivity.class);
        intent.putExtra(BITMAP_PRODUTO_IMAGEM_ID_PRODUTO, pIdProduto);
        // Resets the flag before registering, so a true left by an earlier run does not block this
        // one.
        pActivity.getIntent().putExtra(BITMAP_PRODUTO_IMAGEM_EXECUTOU, false);

        // Context.RECEIVER_EXPORTED is available only from TIRAMISU onward, so older versions use
        // the two-argument registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pActivity.registerReceiver(receiver, new IntentFilter(BITMAP_PRODUTO_IMAGEM_INTENT_FILTER), Context.RECEIVER_EXPORTED);
        } else {
            pActivity.registerReceiver(receiver, new IntentFilter(BITMAP_PRODUTO_IMAGEM_INTENT_FILTER));
        }
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // init builds mProdutoImagemCamera and starts its thread before the fragment listener,
        // which hands that object out, is installed below.
        init();
        findViewById(R.id.ProdutoImagemActivity_imgFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFlash = !mFlash;
                mFragment.ligarFlash(mFlash);
                ((ImageView) findViewById(R.id.ProdutoImagemActivity_imgFlash)).setImageResource(mFlash ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
            }
        });
        findViewById(R.id.image_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create intent to Open Image applications like Gallery, Google Photos
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG_FROM_GALLERY);
            }
        });
        // The fragment is declared in the layout set above, so it can be looked up right after
        // setContentView.
        mFragment = (CameraPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.CameraActivity_fragCamera);
        mFragment.setListener(new CameraPhotoFragment.CameraListener() {
            @Override
            public void onSave() {
                // A failure such as having no photos is shown as an error, and the activity stays
                // open.
                try {
                    save();
                } catch (Exception lE) {
                    MensagemView.show(CameraActivity.this, FuncoesUteis.getExceptionMessage(lE), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onSucess(File arquivo) {
                try {
                    // Each captured file goes to the cropper first; the cropped file, not this
                    // one, is what is added later.
                    sendToEdit(arquivo);
                } catch (Exception lE) {
                    MensagemView.show(CameraActivity.this, FuncoesUteis.getExceptionMessage(lE), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onError(String message) {
                MensagemView.show(CameraActivity.this, message, MensagemView.MensageTipo.ERRO);
            }

            @Override
            public ProdutoImagemCamera onGetProdutoImagemCamera() {
                return mProdutoImagemCamera;
            }
        });
        ((ImageView) findViewById(R.id.ProdutoImagemActivity_imgFlash)).setImageResource(R.drawable.ic_flash_off);
        mFlash = false;
    }

    private void init() {
        try {
            mProdutoImagemCamera = new ProdutoImagemCamera();
            // A missing extra gives id 0. If LoadDB throws, startThread is skipped and the error
            // is only shown.
            mProdutoImagemCamera.getProduto().LoadDB(getIntent().getIntExtra(BITMAP_PRODUTO_IMAGEM_ID_PRODUTO, 0));
            mProdutoImagemCamera.startThread();
        } catch (Exception lE) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(lE), MensagemView.MensageTipo.ERRO);
        }
    }

    private void sendToEdit(File pArquivo) throws Exception {
        Intent intent = new Intent(this, CameraCropperEditor.class);
        intent.putExtra(BITMAP_PRODUTO_IMAGEM, pArquivo.getAbsolutePath());
        // The result comes back to onActivityResult under BITMAP_ACTIVITY_RESULT, where the
        // cropped path is passed to addFoto.
        startActivityForResult(intent, BITMAP_ACTIVITY_RESULT);
    }

    private void save() throws Exception {
        // Refuses to save with no photos. Otherwise it writes them all, broadcasts success and
        // closes; if save throws, nothing is broadcast and the screen stays open.
        if (mProdutoImagemCamera.getCount() == 0)
            throw new ExceptionRes(R.string.impossivel_continuar_nenhuma_foto_tirada);

        mProdutoImagemCamera.save();
        Intent lIntent = new Intent(BITMAP_PRODUTO_IMAGEM_INTENT_FILTER);
        lIntent.putExtra(BITMAP_PRODUTO_IMAGEM_SUCCESS, true);
        sendBroadcast(lIntent);
        finish();
    }

    @Override
    protected void onResume() {
        // The opening animation runs on a normal resume, but not when returning from the cropper
        // or the gallery.
        if (!mHasStartedActivityForResult)
            FuncoesUteis.setAnimacaoAbrirActivity(this);

        mHasStartedActivityForResult = false;
        ((ImageView) findViewById(R.id.ProdutoImagemActivity_imgFlash)).setImageResource(R.drawable.ic_flash_off);
        // Flash is reset to off on every resume, in step with the icon set above.
        mFlash = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        FuncoesUteis.setAnimacaoFecharActivity(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before checking the result, so even a cancelled pick or crop suppresses the next
        // opening animation.
        mHasStartedActivityForResult = true;

        if (resultCode == RESULT_OK && requestCode == BITMAP_ACTIVITY_RESULT)
            mProdutoImagemCamera.addFoto(data.getExtras().getString(CameraCropperEditor.CROPPER_RETURN_PATH_FINALLY), getResources());

        // When an Image is picked
        if (resultCode == RESULT_OK && requestCode == RESULT_LOAD_IMG_FROM_GALLERY) {

            // Get the Image from data
            try {

                // From Q onward the picked Uri's content is copied through the Uri overload;
                // earlier versions resolve a real file path and copy the file. Only jpg, jpeg or
                // png extensions pass, ignoring case: "IMG_1.PNG" is accepted, "a.webp" throws.
                // The copy always gets a random name ending in .jpg in the app's external files
                // folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri lSelectedImageURI = data.getData();
                    File lFile = new File(this.getExternalFilesDir(null), FuncoesUteis.GetUUID() + ".jpg");
                    String lPath = UriUtils.getPathFromUri(this, lSelectedImageURI);
                    String ext = FilenameUtils.getExtension(lPath);
                    if (!(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png"))) {
                        throw FuncoesUteis.createException(R.string.formato_imagem_invalido);
                    }
                    FuncoesUteis.copiarArquivo(this, lSelectedImageURI, lFile);
                    sendToEdit(lFile);
                } else {
                    File lGaleriaFile = new File(CameraUtils.getUriRealPath(this, data.getData()));
                    File lFile = new File(this.getExternalFilesDir(null), FuncoesUteis.GetUUID() + ".jpg");
                    String ext = FilenameUtils.getExtension(lGaleriaFile.getAbsolutePath());
                    if (!(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png"))) {
                        throw FuncoesUteis.createException(R.string.formato_imagem_invalido);
                    }
                    FuncoesUteis.copiarArquivo(lGaleriaFile, lFile);
                    sendToEdit(lFile);

                }

            } catch (Exception e) {

                // Any failure, including a rejected format, is shown as a long toast, and no photo
                // is added.
                Toast.makeText(this, FuncoesUteis.formatDoisPontos(R.string.erro_selecionar_imagem_galeria, e.getMessage()), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public interface Listener {
        void onSuccess();
    }

    @Override
    public void onDestroy() {
        // Ends the background preview thread, waiting for a preview in progress to finish.
        if (mProdutoImagemCamera != null)
            mProdutoImagemCamera.stopThread();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Photos are only in memory until save, so leaving with any taken asks for confirmation
        // first. Leaving sends a broadcast without success, which ends the caller's receiver.
        if (mProdutoImagemCamera.getCount() > 0) {
            FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.deseja_cancelar_alteracoes, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendBroadcast(new Intent(BITMAP_PRODUTO_IMAGEM_INTENT_FILTER));
                    CameraActivity.super.onBackPressed();
                }
            }, null);
        } else {
            sendBroadcast(new Intent(BITMAP_PRODUTO_IMAGEM_INTENT_FILTER));
            super.onBackPressed();
        }
    }
}
