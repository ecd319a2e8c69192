/*
 * Shows a dialog for typing the counted quantity of a conferred item. show builds an info line
 * from the item's barcode. When a company id is given, it adds the product's stock in that
 * company, read from the local database. It then passes title, info and current count to mostrar,
 * adapting OnContagem to this file's Listener. mostrar is public and returns the Dialog so other
 * dialogs can reuse it with their own info text. One OK handler serves both the button and the
 * Enter key. The Cancel button and the back key both go through the cancel listener to onCancel.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.pedido.PedidoConferenciaItemInterface;
import genericFutura.utils.GenericUtils;

/**
 * Digitação da contagem de um item conferido. Com a empresa informada, mostra também o estoque do
 * produto nela.
 */
public class PedidoConferenciaItemDialog {

    /**
     * onSetContagem receives the same item passed to show together with the accepted count;
     * onCancel runs when the dialog is cancelled.
     */
    public interface Listener {
        void onSetContagem(PedidoConferenciaItemInterface pItem, Float pContagem);

        void onCancel();
    }

    /**
     * Retorno do diálogo de contagem, comum às conferências e à separação.
     */
    public interface OnContagem {
        void onContagem(float pContagem);

        void onCancel();
    }

    /**
     * A null empresaId skips the stock lookup, and the info line is the barcode alone.
     */
    public static void show(Activity activity, final PedidoConferenciaItemInterface item, final Listener listener, Integer empresaId) throws Exception {
        String vInfo = item.getProdutoCodigoBarra();
        if (empresaId != null) {
            // The arguments name table produto_estoque, key column fk_produto with the product id,
            // value column quantidade, and a filter on fk_empresa built from the given id.
            String vEstoque = BaseDados.getInstance().getLoockup(String.valueOf(item.getProdutoInteger()), "produto_estoque", "fk_produto", "quantidade",
                    "fk_empresa = " + empresaId.intValue());
            // Stock text that does not parse as a number is shown as 0 through the default of
            // strToFloatDef; the stock goes on a second line after its label.
            vInfo = FuncoesUteis.coalesce(vInfo) + "\n" + activity.getString(R.string.conferencia_rotulo_estoque) + " "
                    + GenericUtils.formatarQuantidade(FuncoesUteis.strToFloatDef(vEstoque, 0f));
        }

        // The item's current count pre-fills the field.
        mostrar(activity, item.getProdutoDescricao(), vInfo, item.getContagem(), new OnContagem() {
            @Override
            public void onContagem(float pContagem) {
                listener.onSetContagem(item, pContagem);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     * Monta e mostra o diálogo. O OK só fecha com um número válido; voltar ou Cancelar chamam
     * onCancel.
     */
    public static Dialog mostrar(Activity pActivity, String pTitulo, String pInfo, float pContagem, final OnContagem pRetorno) {
        LayoutInflater vInflater = (LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vView = vInflater.inflate(R.layout.dialog_pedido_conferencia_item, null);
        final EditText vEdContagem = vView.findViewById(R.id.DialogPedidoConferenciaItem_edContagem);
        ((TextView) vView.findViewById(R.id.DialogPedidoConferenciaItem_tvInfo)).setText(FuncoesUteis.coalesce(pInfo));
        // A count of 0 leaves the field empty so the user types without deleting a zero; other
        // values use String.valueOf, so 3 shows as "3.0".
        vEdContagem.setText(pContagem == 0 ? "" : String.valueOf(pContagem));

        // The buttons get null listeners here; the real ones are attached in onShow, after the
        // buttons exist.
        final AlertDialog vDialog = new AlertDialog.Builder(pActivity)
                .setTitle(pTitulo)
                .setView(vView)
                .setPositiveButton(R.string.Ok, null)
                .setNegativeButton(R.string.Cancelar, null)
                .create();
        // Touching outside does not close the dialog; the back key still cancels it.
        vDialog.setCanceledOnTouchOutside(false);

        // A single validation path is shared by the OK button and the Enter key.
        final View.OnClickListener vOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or unparsable text becomes -1 and is rejected like any negative number:
                // "abc" gives -1 and an error on the field, while "0" gives 0 and is accepted.
                Float vContagem = FuncoesUteis.strToFloatDef(vEdContagem.getText().toString(), -1f);
                if (vContagem < 0) {
                    vEdContagem.setError(vEdContagem.getContext().getString(R.string.conferencia_quantidade_invalida));
                    return;
                }
                // Dismissing, rather than cancelling, does not trigger the OnCancelListener, so a
                // valid count never also reports onCancel.
                vDialog.dismiss();
                pRetorno.onContagem(vContagem);
            }
        };
        vEdContagem.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one Enter press runs the check once; returning
                // true consumes the key so the field does not also handle it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    vOk.onClick(v);
                    return true;
                }
                return false;
            }
        });
        vDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Done in onShow because getButton has no button before the dialog is shown; this
                // replaces the default close-on-click.
                vDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(vOk);
                vDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() rather than dismiss() so the OnCancelListener below fires and
                        // the caller's onCancel runs.
                        vDialog.cancel();
                    }
                });
                // Focusing and selecting all lets typing replace the pre-filled count at once.
                vEdContagem.requestFocus();
                vEdContagem.selectAll();
            }
        });
        // The Cancel button and the back key both end here, giving the caller one cancel callback.
        vDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pRetorno.onCancel();
            }
        });
        // Asks for the soft keyboard to be visible as soon as the dialog window appears.
        vDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        vDialog.show();
        return vDialog;
    }
}
