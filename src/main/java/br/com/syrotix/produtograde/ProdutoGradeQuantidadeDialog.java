/*
 * Asks for a quantity of one product in a modal dialog that also shows the product's stock, and
 * hands the confirmed value to a listener. The static show method builds a new instance unless the
 * last one is still showing for the same activity. The constructor seeds two trackable fields,
 * binds the quantity edit text two-way and the stock text one-way, then shows the dialog at once.
 * Ok, or Enter on non-empty text, passes getQuantidade to the listener and dismisses. Cancel
 * dismisses without calling the listener.
 */
package br.com.syrotix.produtograde;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.trackable.TrackableField;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

import java.text.DecimalFormat;

public class ProdutoGradeQuantidadeDialog
{

    /**
     * Last instance created by show, kept only so show can avoid stacking a second dialog over one
     * still visible.
     */
    private static ProdutoGradeQuantidadeDialog sIntance;
    private final Activity mActivity;
    private final Dialog mDialog;
    private final ProdutoGradeDialogListener mListener;
    /**
     * Reached by the binder through the property name "Quantidade" (getQuantidade/setQuantidade),
     * so the string in UiBinder.bind and these accessors must stay in step.
     */
    private final TrackableField<Float> Quantidade;
    private final TrackableField<Float> Estoque;
    private final int mProdutoID;

    private ProdutoGradeQuantidadeDialog(final Activity activity, final int pProdutoID, final String pProdutoDescricao,
                                         final float pQuantidade, final ProdutoGradeDialogListener listener) {
        mActivity = activity;
        mProdutoID = pProdutoID;
        mListener = listener;

        Quantidade = new TrackableField<>();
        // Stock is read once here from ProdutoGradeDialog and is not refreshed while the dialog is
        // open.
        Estoque = new TrackableField<>(ProdutoGradeDialog.getEstoque(pProdutoID));
        // Set before binding so the edit text opens with the caller's quantity.
        setQuantidade(pQuantidade);
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View content = layoutInflater.inflate(R.layout.produto_grade_quantidade_produto, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(pProdutoDescricao);
        // mOnClickOk is a field initializer, which Java runs before this constructor body, so it
        // is already non-null here.
        builder.setPositiveButton(R.string.Ok, mOnClickOk);
        builder.setNegativeButton(R.string.Cancelar, mOnClickCancelar);
        builder.setView(content);
        ((EditText) content.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the key-down of Enter with non-empty text confirms; on empty text or
                    // key-up false is returned, so the key gets its default handling.
                    if (!((EditText) v).getText().toString().equalsIgnoreCase("") && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Reuses the Ok handler, which ignores both arguments, so Enter and the Ok
                        // button behave the same.
                        mOnClickOk.onClick(null, 0);
                        return true;
                    }
                }
                return false;
            }
        });
        // The number of decimals shown and parsed comes from Parametros.
        UiBinder.bind(new EditTextTextPropertyFloat((EditText) content.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade),
                Parametros.getInstace().getCasasDecimaisQuantidade()), this, "Quantidade", BindingMode.TWO_WAY);

        // Stock is shown through a DecimalFormat built from the quantity mask and the shared
        // decimal symbols.
        UiBinder.bind(content, R.id.DialogProdutoGradeQuantidade_tvEstoque, "Text", this, "Estoque", BindingMode.ONE_WAY,
                new ToStringConverter(
                        new DecimalFormat(Parametros.getInstace().getCasasDecimaisQuantidadeMask(),
                                FuncoesUteis.getDecimalFormatSymbols())));

        mDialog = builder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EditText et = content.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade);
                FuncoesUteis.exibirTeclado(mActivity, et);
                // A zero quantity shows as an empty field, so the user types the value without
                // deleting a "0" first.
                if (getQuantidade() == 0) {
                    et.setText("");
                }
                // All text is selected in both branches so the first keystroke replaces the
                // current value.
                if (et.hasFocus()) {
                    et.selectAll();
                } else {
                    et.requestFocus();
                    et.selectAll();
                }
            }
        });
        mDialog.show();
    }

    final DialogInterface.OnClickListener mOnClickOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mDialog.getCurrentFocus() != null)
                mDialog.getCurrentFocus().clearFocus();
            // The listener runs before dismiss, and only on this path; Cancel never reports a
            // value.
            mListener.onSetQuantidade(getQuantidade());
            mDialog.dismiss();
        }
    };
    final DialogInterface.OnClickListener mOnClickCancelar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mDialog.dismiss();
        }
    };

    public static void show(Activity activity, int pProdutoID, String pProdutoDescricao, float pQuantidade,
                            ProdutoGradeDialogListener listener) throws Exception {
        // The guard needs a non-null activity, so a null activity always builds a new dialog.
        if ((sIntance != null) && (sIntance.mDialog != null) && (sIntance.mDialog.isShowing()) && (activity != null) &&
                (activity == sIntance.mDialog.getOwnerActivity())) {
            return;
        }
        sIntance = new ProdutoGradeQuantidadeDialog(activity, pProdutoID, pProdutoDescricao, pQuantidade, listener);
    }

    /**
     * Unboxes the tracked Float; it is always set from a float in the constructor, so it starts
     * non-null.
     */
    public float getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(final Float pQuantidade) {
        Quantidade.set(pQuantidade);
    }

    public float getEstoque() {
        return Estoque.get();
    }

    public void setEstoque(final Float pEstoque) {
        Estoque.set(pEstoque);
    }

    public interface ProdutoGradeDialogListener {
        void onSetQuantidade(float pQuantidade);
    }
}
