/*
 * Runs a camera code scanner screen that closes on the first code read and returns that code to
 * the caller as a result extra. The getters tell the BarcodeCaptureActivity base which layout and
 * view ids to use. onSelectCodBarra receives each code read and passes it to finishAndReturn,
 * which sets RESULT_OK with the code under QR_CODE_VALUE_RETURN and ends the screen.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;

public class QrCodePedidoConferenciaActivity extends BarcodeCaptureActivity {
    /**
     * Callers read the returned code from the result Intent with this key.
     */
    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate, since findViewById only finds views once the activity's
        // content has been set.
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.QRCodeCaptureActivity_lyLinha));
    }

    @Override
    public int getCameraSourceId() {
        // GOOGLE shows the standard preview and hides the ZXing one, and BARCODE does the reverse.
        // Any other type returns the standard preview id and leaves visibility as the layout set
        // it.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreview).setVisibility(View.VISIBLE);
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.GONE);
                return R.id.QRCodeCaptureActivity_camSrcPreview;
            case BARCODE:
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreview).setVisibility(View.GONE);
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.VISIBLE);
                return R.id.QRCodeCaptureActivity_camSrcPreviewZXing;
            default:
                return R.id.QRCodeCaptureActivity_camSrcPreview;
        }
    }

    @Override
    protected void onSelectCodBarra(String codigo) {
        Log.d("QRCODE", "QRCode - Codigo: " + codigo);

        // The first code read ends the screen, so there is no list and no duplicate check here.
        finishAndReturn(codigo);
    }

    public void finishAndReturn(String qrCode) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(QR_CODE_VALUE_RETURN, qrCode);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.QRCodeCaptureActivity_lyCaptureRegion;
    }

    @Override
    public int getLayoutId() {
        // Uses the separation screen's layout, so every id used in this class must exist in that
        // layout.
        return R.layout.qr_code_pedido_separacao_activity;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.QRCodeCaptureActivity_lyMain;
    }

}
