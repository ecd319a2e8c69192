/*
 * Shows a camera preview and decodes its frames one at a time, and also collects keys from
 * keyboard-style scanners; both paths end in onCodigoLido. onResume starts a background
 * HandlerThread and opens the camera. It starts the preview at once if the surface already exists;
 * otherwise surfaceCreated starts it later. Each frame comes through a one-shot callback and is
 * decoded on the background thread, and the callback is then re-armed on the main thread. onPause
 * releases the camera and quits the thread, and the next onResume builds both again.
 */
package genericFutura.barcodereader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import br.com.syrotix.R;

import genericFutura.view.BaseActivity;

/**
 * Tela de leitura de código de barras / QR Code. A imagem da câmera aparece na view
 * getCameraSourceId() e cada quadro é decodificado pelo ZXing; um leitor que digita o código
 * (teclado, terminando com Enter) também é aceito. O código lido chega a onSelectCodBarra, fora
 * da thread da tela quando vem da câmera, e a leitura fica parada entre stopCameraRead e
 * startCameraRead.
 */
public abstract class BarcodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public abstract int getLayoutId();

    public abstract int getMainLayoutId();

    public abstract int getCaptureRegionLayoutId();

    /** Container (FrameLayout) da imagem da câmera. */
    public abstract int getCameraSourceId();

    protected abstract void onSelectCodBarra(String codigo);

    /**
     * Milliseconds to wait after a successful read before the next frame is requested. A code held
     * in front of the camera is therefore reported at most once per 1.5 s instead of on every
     * frame.
     */
    private static final long INTERVALO_LEITURA = 1500;

    private final MultiFormatReader mLeitor = new MultiFormatReader();
    /**
     * Characters typed by a keyboard-style scanner since the last Enter. Only dispatchKeyEvent
     * touches it.
     */
    private final StringBuilder mCodigoDigitado = new StringBuilder();

    /**
     * Volatile because onCodigoLido reads it on the decoding thread, while the public start and
     * stop methods set it from the caller's thread.
     */
    private volatile boolean mLeituraAtiva = true;
    private boolean mFlash;
    private Camera mCamera;
    private SurfaceView mPreview;
    private HandlerThread mThreadDecodificacao;
    private Handler mDecodificacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        mPreview = new SurfaceView(this);
        mPreview.getHolder().addCallback(this);
        ((ViewGroup) findViewById(getCameraSourceId())).addView(mPreview,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mThreadDecodificacao = new HandlerThread("BarcodeCapture");
        mThreadDecodificacao.start();
        mDecodificacao = new Handler(mThreadDecodificacao.getLooper());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                mCamera = Camera.open();
                // On the first resume the surface may not exist yet; in that case surfaceCreated
                // starts the preview once it does.
                if (mCamera != null && mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid())
                    iniciarPreview(mPreview.getHolder());
            } catch (RuntimeException e) {
                // câmera indisponível: resta o leitor que digita o código
                mCamera = null;
            }
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // Clearing the callback first means no frame arrives for a camera that is being
            // released. Setting mCamera to null afterwards makes the re-arm check in
            // onPreviewFrame skip this camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mThreadDecodificacao.quitSafely();
        super.onPause();
    }

    //region Câmera
    private void iniciarPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Rotates only the displayed preview. The frames passed to decodificar keep the
            // sensor's orientation.
            mCamera.setDisplayOrientation(90);
            aplicarFlash();
            mCamera.startPreview();
            // One-shot rather than continuous, so only one frame is in flight at a time, and the
            // next one is requested only after decoding ends.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null)
            iniciarPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(final byte[] dados, final Camera camera) {
        final Camera.Size tamanho = camera.getParameters().getPreviewSize();
        mDecodificacao.post(() -> {
            String codigo = decodificar(dados, tamanho.width, tamanho.height);
            if (codigo != null)
                onCodigoLido(codigo);
            // depois de um código lido, espera antes de ler o próximo quadro
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Re-arms only if the same camera is still open. After onPause, mCamera is null or
                // a new instance, so a released camera is never asked for frames.
                if (mCamera == camera)
                    camera.setOneShotPreviewCallback(this);
            }, codigo != null ? INTERVALO_LEITURA : 0);
        });
    }

    /** Quadro NV21 da câmera decodificado pelo ZXing; null se não há código nele. */
    private String decodificar(byte[] dados, int largura, int altura) {
        // Uses the whole frame as the crop region, unmirrored. ZXing reads only the luminance
        // plane at the start of the NV21 buffer.
        PlanarYUVLuminanceSource fonte = new PlanarYUVLuminanceSource(dados, largura, altura, 0, 0, largura, altura, false);
        try {
            Result resultado = mLeitor.decodeWithState(new BinaryBitmap(new HybridBinarizer(fonte)));
            return resultado.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            mLeitor.reset();
        }
    }

    public void setFlash(ImageView imagem, boolean ligado) {
        mFlash = ligado;
        imagem.setImageResource(ligado ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        // With no open camera, the choice is only stored in mFlash and is applied when
        // iniciarPreview runs.
        if (mCamera != null)
            aplicarFlash();
    }

    private void aplicarFlash() {
        Camera.Parameters parametros = mCamera.getParameters();
        // Parameters are changed only when the camera offers torch mode. Otherwise the flag is
        // kept but has no effect.
        if (parametros.getSupportedFlashModes() != null && parametros.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parametros.setFlashMode(mFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parametros);
        }
    }
    //endregion

    //region Leitura
    public void stopCameraRead() {
        mLeituraAtiva = false;
    }

    public void startCameraRead() {
        mLeituraAtiva = true;
    }

    /** Código lido pela câmera ou digitado pelo leitor; ignorado com a leitura parada. */
    public void onCodigoLido(String codigo) {
        if (mLeituraAtiva)
            onSelectCodBarra(codigo);
    }

    /** Leitores que funcionam como teclado digitam o código e terminam com Enter. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are collected only while no text editor has focus, so typing into a field is never
        // taken as a scanned code.
        if (getCurrentFocus() == null || !getCurrentFocus().onCheckIsTextEditor()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (mCodigoDigitado.length() > 0) {
                    String codigo = mCodigoDigitado.toString();
                    mCodigoDigitado.setLength(0);
                    onCodigoLido(codigo);
                }
                return true;
            }
            int caractere = event.getUnicodeChar();
            // Only characters above space are stored, so control keys, space and key-up events go
            // on to normal handling. For example, keys 7, 8, 9 and then Enter report the code 789.
            if (event.getAction() == KeyEvent.ACTION_DOWN && caractere > ' ') {
                mCodigoDigitado.append((char) caractere);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    //endregion
}
