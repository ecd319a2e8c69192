package br.com.syrotix.barcodereader.ui.cameraNew;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;

import genericFutura.barcodereader.BarcodeCaptureActivity;

import java.util.ArrayList;

/**
 * Base das telas de leitura que devolvem uma lista de produtos lidos de uma vez (listas de
 * produtos, reposição).
 */
public abstract class VendaBarcodeCaptureActivity extends BarcodeCaptureActivity {

    /** Recebe os produtos lidos quando o usuário conclui a leitura. */
    public interface OnArrayCaptureListener {
        void onCapture(ArrayList<BarcodeReaderProdutoParcelable> produtos);
    }
}
