/*
 * Collects a company number and a ficha number in an alert dialog and hands both to the listener.
 * The company field starts with the company from Parametros, or blank when that is null. The
 * positive button's listener is replaced after the dialog is shown. An empty field then shows a
 * warning and leaves the dialog open. The dialog closes and the listener is called only when both
 * trimmed fields have text.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;

import genericFutura.model.geral.Parametros;

/**
 * Pede a empresa (padrão: a dos parâmetros) e o número da ficha a abrir. O diálogo só fecha com os
 * dois informados.
 */
public class NroFichaDialog {

    /**
     * Called once, after the dialog is dismissed, with the company text parsed as an int and the
     * ficha as trimmed text.
     */
    public interface NroFichaDialogListener {
        void onAbrirFicha(int pEmpresa, String pFicha);
    }

    public static void show(final Activity pActivity, final NroFichaDialogListener pListener) {
        View view = pActivity.getLayoutInflater().inflate(R.layout.dialog_nro_ficha, null);
        final EditText edEmpresa = view.findViewById(R.id.NroFichaDialog_edEmpresa);
        final EditText edFicha = view.findViewById(R.id.NroFichaDialog_edFicha);

        // A null company leaves the field blank, so the user must type one before the check at the
        // click allows opening.
        Integer empresa = Parametros.getInstace().getEmpresaInteger();
        edEmpresa.setText(empresa == null ? "" : String.valueOf(empresa));

        // The positive button gets a null listener here so that its real handler can be attached
        // after show.
        final AlertDialog dialog = new AlertDialog.Builder(pActivity)
                .setTitle(R.string.menu_titulo_ficha)
                .setView(view)
                .setPositiveButton(R.string.vendas_abrir, null)
                .setNegativeButton(R.string.uilib_cancelar, null)
                .create();
        dialog.show();

        // getButton only returns the button once show has run, so this must follow dialog.show().
        // Setting the listener directly also stops the button from closing the dialog on its own.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String empresaTexto = edEmpresa.getText().toString().trim();
                String ficha = edFicha.getText().toString().trim();
                // Both values are trimmed first, so a field holding only spaces counts as empty.
                if (empresaTexto.isEmpty() || ficha.isEmpty()) {
                    MensagemView.show(pActivity, R.string.vendas_informe_empresa_ficha, MensagemView.MensageTipo.AVISO);
                    return;
                }
                dialog.dismiss();
                pListener.onAbrirFicha(Integer.parseInt(empresaTexto), ficha);
            }
        });
    }
}
