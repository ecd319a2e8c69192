/*
 * Camera screen that scans a QR or bar code and returns the text to the caller as RESULT_OK with
 * the QR_CODE_VALUE_RETURN extra. The base capture activity runs the scan, using the layout and
 * view ids supplied here, and calls onSelectCodBarra with what it reads.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;

public class QrCodePedidoActivity extends BarcodeCaptureActivity {
    /**
     * Callers read the scanned code from the result intent with this same key.
     */
    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.QRCodeCaptureActivity_lyLinha));

        // Keeps the display on while this window is visible, so the device does not sleep during a
        // scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.QRCodeCaptureActivity_lyCaptureRegion;
    }

    @Override
    public int getLayoutId() {
        return R.layout.qr_code_pedido_separacao_activity;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.QRCodeCaptureActivity_lyMain;
    }

    @Override
    public int getCameraSourceId() {
        // The reader type parameter picks which of the two preview views is shown and used, and
        // hides the other. Any other type returns the first preview id without changing either
        // view's visibility.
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

    /**
     * Chamada quando um QRCode é selecionado.
     * O código é devolvido como resultado da Activity.
     *
     * @param pCodBarra código QRCode ou código de barras detectado.
     */
    @Override
    protected void onSelectCodBarra(String pCodBarra) {
        Log.d("QRCODE", "QRCode - Codigo: " + pCodBarra);
        finishAndReturn(pCodBarra);
    }

    /**
     * Método responsável por agregar os dados na intent e retornar o resultado da Activity
     */
    public void finishAndReturn(String pCodigoQRCode) {
        Intent vReturn = new Intent();
        vReturn.putExtra(QR_CODE_VALUE_RETURN, pCodigoQRCode);

        setResult(RESULT_OK, vReturn);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
