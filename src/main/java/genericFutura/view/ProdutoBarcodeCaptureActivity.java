/*
 * Barcode screen whose listener is passed through a static field, since it cannot travel in the
 * Intent. execute stores the listener and starts the Activity. The base class reports a read code
 * to onSelectCodBarra, which stops the camera and delivers the code on the UI thread after closing
 * the screen.
 */
package genericFutura.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;

/** Lê o código de um produto e o entrega ao listener de quem abriu a tela. */
public class ProdutoBarcodeCaptureActivity extends BarcodeCaptureActivity {
    public interface OnCaptureListener {
        void onCapture(String codigo);
    }

    /**
     * Holds one pending listener; a second execute before a capture replaces the first.
     */
    private static OnCaptureListener sListener;

    private boolean mFlash;

    public static void execute(Activity activity, OnCaptureListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, ProdutoBarcodeCaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.ProdutoBarcodeCaptureActivity_lyLinha));
        findViewById(R.id.ProdutoBarcodeCaptureActivity_imgFlash).setOnClickListener(v -> {
            // mFlash keeps the torch state here, and setFlash gets it along with the tapped
            // button.
            mFlash = !mFlash;
            setFlash((ImageView) v, mFlash);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_produto_barcode_capture;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.ProdutoBarcodeCaptureActivity_lyMain;
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.ProdutoBarcodeCaptureActivity_lyCaptureRegion;
    }

    @Override
    public int getCameraSourceId() {
        return R.id.ProdutoBarcodeCaptureActivity_camSrcPreview;
    }

    @Override
    protected void onSelectCodBarra(final String codigo) {
        stopCameraRead();
        runOnUiThread(() -> {
            // The listener is read and then cleared, so the static field no longer holds the
            // caller after the capture.
            OnCaptureListener listener = sListener;
            sListener = null;
            finish();
            listener.onCapture(codigo);
        });
    }
}
