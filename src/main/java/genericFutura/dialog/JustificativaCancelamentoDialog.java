/*
 * Asks for the cancellation justification in an AlertDialog whose OK and Cancel buttons are
 * rewired after show. OK accepts the trimmed text only when it reaches TAMANHO_MINIMO, then
 * dismisses the dialog and calls onGetJustificativa. Cancel or the back key cancels the dialog and
 * ends in onCancel.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import br.com.syrotix.R;

/**
 * Pede a justificativa do cancelamento de um documento fiscal: só fecha pelo OK com ao menos
 * TAMANHO_MINIMO caracteres (o mínimo da SEFAZ); cancelar o diálogo chama onCancel.
 */
public class JustificativaCancelamentoDialog {
    public static final int TAMANHO_MINIMO = 15;

    public interface Listener {
        void onGetJustificativa(String justificativa);

        void onCancel();
    }

    public static void show(final Activity pActivity, final Listener pListener) {
        View view = pActivity.getLayoutInflater().inflate(R.layout.dialog_justificativa_cancelamento, null);
        final EditText edJustificativa = view.findViewById(R.id.JustificativaCancelamentoDialog_edJustificativa);

        final AlertDialog dialog = new AlertDialog.Builder(pActivity)
                .setTitle(R.string.justificativa_cancelamento_titulo)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.uilib_cancelar, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pListener.onCancel();
                    }
                })
                .create();
        dialog.show();

        // The buttons exist only after show. Setting the listener here replaces the default one,
        // which would dismiss the dialog even when the text is too short.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is counted after trim, so "   abc" counts 3. With 14 characters the
                // dialog stays open and the error shows on the field.
                String justificativa = edJustificativa.getText().toString().trim();
                if (justificativa.length() < TAMANHO_MINIMO) {
                    edJustificativa.setError(pActivity.getString(R.string.justificativa_cancelamento_minimo));
                    return;
                }
                dialog.dismiss();
                pListener.onGetJustificativa(justificativa);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so the OnCancelListener runs and the caller
                // hears onCancel. The OK path dismisses instead and never triggers it.
                dialog.cancel();
            }
        });
    }
}
