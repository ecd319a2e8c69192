/*
 * Shows a conference dialog where the user edits an order's volume count and species, which are
 * bound two-way to the PedidoVendaConferencia. show builds a new dialog unless one is already
 * showing for the same activity, and the constructor displays it right away. OK clears focus,
 * calls the listener's onFinalizar and then closes. Cancel, the negative button and back all
 * restore the values captured at construction. A listener exception keeps the dialog open and
 * shows the error message.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.pedido.PedidoVendaConferencia;

public class PedidoConferenciaDialog {

    public static void show(Activity activity, PedidoVendaConferencia pedido, Listener listener) throws Exception {
        // A new dialog is built when there is no instance, its dialog is not showing, the activity
        // is null, or the owner activity differs. Example: a second call from the same activity
        // while the dialog shows does nothing, and its pedido and listener are ignored.
        if (PedidoConferenciaDialog.sIntance == null || PedidoConferenciaDialog.sIntance.mDialog == null
                || !PedidoConferenciaDialog.sIntance.mDialog.isShowing()
                || (activity == null || activity != PedidoConferenciaDialog.sIntance.mDialog.getOwnerActivity())) {
            PedidoConferenciaDialog.sIntance = new PedidoConferenciaDialog(activity, pedido, listener);
        }
    }

    /**
     * Holds the last dialog built, including its activity, until it is dismissed or replaced.
     */
    private static PedidoConferenciaDialog sIntance;

    private final Dialog mDialog;
    private final Activity mActivity;
    private final Listener mListener;
    private final PedidoVendaConferencia mPedido;
    /**
     * Snapshot taken before binding, restored by mOnClickCancelar.
     */
    private final Integer mQuantidadeVolume;
    private final String mEspecie;

    private PedidoConferenciaDialog(Activity activity, PedidoVendaConferencia pedido, Listener listener) {
        this.mActivity = activity;
        this.mPedido = pedido;
        this.mListener = listener;
        this.mQuantidadeVolume = pedido.getQuantidadeVolume();
        this.mEspecie = pedido.getEspecie();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_pedido_conferencia, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Conferencia);
        // Given a null listener here; the real handler is attached in onShow.
        builder.setPositiveButton(R.string.Ok, null);
        builder.setNegativeButton(R.string.Cancelar, mOnClickCancelar);
        // Routes back-key cancellation through the same restore-and-dismiss path as the cancel
        // button.
        builder.setOnCancelListener(dialog -> mOnClickCancelar.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        builder.setView(view);

        final EditText quantidadeVolumeEdit = view.findViewById(R.id.DialogPedidoConferencia_edQuantidadeVolume);
        final EditText especieEdit = view.findViewById(R.id.DialogPedidoConferencia_edEspecie);

        // Two-way bindings write field edits straight into pedido as they happen; cancel puts the
        // values back.
        UiBinder.bind(new EditTextTextPropertyInteger(quantidadeVolumeEdit), pedido, "QuantidadeVolume", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyString(especieEdit), pedido, "Especie", BindingMode.TWO_WAY);

        this.mDialog = builder.create();
        this.mDialog.setCanceledOnTouchOutside(false);
        // The static reference is cleared only if it still points at this instance, so dismissing
        // an older dialog cannot clear a newer one.
        this.mDialog.setOnDismissListener(dialog -> {
            if (PedidoConferenciaDialog.sIntance == this)
                PedidoConferenciaDialog.sIntance = null;
        });

        this.mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Scrolls the form to its bottom once the dialog is shown.
                view.findViewById(R.id.DialogPedidoConferencia_svMain).scrollTo(0, view.findViewById(R.id.DialogPedidoConferencia_svMain).getBottom());

                AlertDialog d = (AlertDialog) dialog;

                // The positive button gets its own listener so the dialog does not close automatically
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(mOnClickOk);
            }
        });

        // Asks for the soft keyboard to be shown with the dialog.
        this.mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.mDialog.show();
    }

    final DialogInterface.OnClickListener mOnClickCancelar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPedido.setQuantidadeVolume(mQuantidadeVolume);
            mPedido.setEspecie(mEspecie);
            mDialog.dismiss();
        }
    };

    final View.OnClickListener mOnClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mDialog.getCurrentFocus() != null) {
                mDialog.getCurrentFocus().clearFocus();
            }
            confirmar();
        }
    };

    /**
     * dismiss runs only after onFinalizar returns normally. If it throws, the dialog stays open,
     * the edited values stay in the order, and the message is shown.
     */
    private void confirmar() {
        try {
            if (mListener != null) {
                mListener.onFinalizar();
            }

            mDialog.dismiss();

        } catch (Exception e) {
            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    public interface Listener {
        void onFinalizar();
    }

}
