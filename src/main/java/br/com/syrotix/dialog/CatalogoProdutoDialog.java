/*
 * Opens a dialog to type the quantity of one catalog product, prefilled from the current quantity,
 * and passes a positive value to the listener. The OK handler is replaced after show, so invalid
 * input keeps the dialog open with a field error. No cancel listener is set, so Cancel or back
 * closes the dialog without any callback.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

/**
 * Digitação da quantidade de um produto do catálogo. OK entrega a quantidade digitada (precisa ser
 * positiva); Cancelar só fecha.
 */
public class CatalogoProdutoDialog {

    public interface CatalogoProdutoDialogListener {
        void onSetQuantidade(float pQuantidade);
    }

    public static void show(Activity pActivity, int pProdutoId, String pDescricao, float pQuantidadeAtual,
                            final CatalogoProdutoDialogListener pListener) {
        View lView = pActivity.getLayoutInflater().inflate(R.layout.dialog_catalogo_produto, null);
        final EditText lEdQuantidade = lView.findViewById(R.id.DialogCatalogoProduto_edQuantidade);
        ((TextView) lView.findViewById(R.id.DialogCatalogoProduto_tvId)).setText(String.valueOf(pProdutoId));
        // Sem quantidade no pedido o campo começa vazio; quantidade inteira aparece sem decimais.
        if (pQuantidadeAtual > 0)
            lEdQuantidade.setText((int) pQuantidadeAtual == pQuantidadeAtual ? String.valueOf((int) pQuantidadeAtual) : String.valueOf(pQuantidadeAtual));

        // The null button listeners only create the buttons; OK's real handler is set in onShow,
        // where getButton no longer returns null.
        final AlertDialog lDialog = new AlertDialog.Builder(pActivity)
                .setTitle(pDescricao)
                .setView(lView)
                .setPositiveButton(R.string.Ok, null)
                .setNegativeButton(R.string.Cancelar, null)
                .create();
        lDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                lDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty or unparseable text falls back to 0, which the check below rejects
                        // just like a typed 0 or a negative number.
                        float lQuantidade = FuncoesUteis.strToFloatDef(lEdQuantidade.getText().toString(), 0f);
                        if (lQuantidade <= 0) {
                            lEdQuantidade.setError(v.getContext().getString(R.string.conferencia_quantidade_invalida));
                            return;
                        }
                        // The dialog is dismissed before the callback, so the listener runs with
                        // the dialog already closed.
                        lDialog.dismiss();
                        pListener.onSetQuantidade(lQuantidade);
                    }
                });
            }
        });
        lDialog.show();
    }
}
