/*
 * Opens a modal AlertDialog for one scanned product, with quantity and unit-price fields
 * prefilled, and validates both before reporting them. The OK and Cancel handlers are installed in
 * an OnShowListener and replace the builder's default ones, so a failed check leaves the dialog
 * open with a field error. The cancel and dismiss listeners then forward the close to the caller.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

/**
 * Edição da quantidade e do valor unitário de um produto lido pela câmera. OK entrega os dois
 * valores; Cancelar avisa onCancel. Em qualquer caso o fechamento chama onDismiss.
 */
public class BarcodeProdutoDialog {

    public interface BarcodeListenerDialog {
        void onSetQuantidade(float pQuantidade);

        void onSetValorUnitario(float pValor);

        void onDismiss();

        void onCancel();
    }

    public static void show(Activity activity, int pIdProduto, String pDescricao, float pQuantidade, float pValor,
                            final BarcodeListenerDialog listener) throws Exception {
        LayoutInflater vInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vView = vInflater.inflate(R.layout.dialog_barcode_produto, null);
        final EditText vEdQuantidade = vView.findViewById(R.id.DialogBarcodeProduto_edQuantidade);
        final EditText vEdValor = vView.findViewById(R.id.DialogBarcodeProduto_edValor);
        ((TextView) vView.findViewById(R.id.DialogBarcodeProduto_tvId)).setText(String.valueOf(pIdProduto));
        // Uses plain String.valueOf, so a quantity of 2 shows as 2.0.
        vEdQuantidade.setText(String.valueOf(pQuantidade));
        vEdValor.setText(String.valueOf(pValor));

        // The buttons get null listeners here only so that they exist; their real handlers are set
        // once the dialog is shown.
        final AlertDialog vDialog = new AlertDialog.Builder(activity)
                .setTitle(pDescricao)
                .setView(vView)
                .setPositiveButton(R.string.Ok, null)
                .setNegativeButton(R.string.Cancelar, null)
                .create();
        // Touching outside no longer closes the dialog, but the back key still cancels it and so
        // still reaches onCancel.
        vDialog.setCanceledOnTouchOutside(false);
        vDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the buttons only after show, so the handlers are set in this
                // listener; a handler set here replaces the default one that would dismiss the
                // dialog on every press.
                vDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A quantidade precisa ser positiva e o valor não pode ser negativo.
                        float vQuantidade = FuncoesUteis.strToFloatDef(vEdQuantidade.getText().toString(), 0f);
                        // Unparseable text becomes -1 and so fails the check below, while an
                        // explicit 0 is accepted. For quantity, the fallback 0 fails as well.
                        float vValor = FuncoesUteis.strToFloatDef(vEdValor.getText().toString(), -1f);
                        // Quantity is checked first, so when both fields are invalid only the
                        // quantity error shows until it is fixed.
                        if (vQuantidade <= 0) {
                            vEdQuantidade.setError(v.getContext().getString(R.string.conferencia_quantidade_invalida));
                            return;
                        }
                        if (vValor < 0) {
                            vEdValor.setError(v.getContext().getString(R.string.barcode_produto_valor_invalido));
                            return;
                        }
                        // Both values reach the listener before dismiss, so onDismiss always comes
                        // after them.
                        listener.onSetQuantidade(vQuantidade);
                        listener.onSetValorUnitario(vValor);
                        vDialog.dismiss();
                    }
                });
                vDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() triggers onCancel and then closes the dialog, which also
                        // triggers onDismiss.
                        vDialog.cancel();
                    }
                });
            }
        });
        vDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        vDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        vDialog.show();
    }
}
