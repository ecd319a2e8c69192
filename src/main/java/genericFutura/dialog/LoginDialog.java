/*
 * Shows a login dialog that cannot be cancelled, built from whichever layout mUsaCodigo selects.
 * ShowLogin stores the activity, both layout ids and the module, then calls mostrar. The Entrar
 * button sends the two typed fields to ControleAcesso.login. The neutral button dismisses the
 * dialog and rebuilds it with the other layout. mView and mDialog always refer to the dialog on
 * screen, so entrar reads the fields of the layout the user sees.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;

/**
 * Login obrigatório do usuário: nome (layout padrão) ou código de acesso (layout de código), e
 * senha. O botão do meio alterna entre os dois layouts. O usuário precisa ter acesso ao módulo
 * informado; ControleAcesso avisa o OnLoginListener da tela.
 */
public class LoginDialog {
    private Activity mActivity;
    private int mLayout;
    private int mLayoutCodigo;
    private ModuloAcesso mModulo;
    /**
     * Starts false, so the first dialog uses the name layout; the choice is kept for later
     * ShowLogin calls on the same instance.
     */
    private boolean mUsaCodigo;
    private AlertDialog mDialog;
    private View mView;

    public void ShowLogin(Activity activity, int layout, int layoutCodigo, ModuloAcesso modulo) {
        mActivity = activity;
        mLayout = layout;
        mLayoutCodigo = layoutCodigo;
        mModulo = modulo;
        mostrar();
    }

    private void mostrar() {
        // Both layouts must contain LoginDialog_edUsuario and LoginDialog_edSenha, because entrar
        // looks those ids up in whichever view was inflated here.
        mView = mActivity.getLayoutInflater().inflate(mUsaCodigo ? mLayoutCodigo : mLayout, null);
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.uilib_login_titulo)
                .setView(mView)
                .setCancelable(false)
                .setPositiveButton(R.string.uilib_login_entrar, null)
                .setNeutralButton(mUsaCodigo ? R.string.uilib_login_usar_usuario : R.string.uilib_login_usar_codigo, null)
                .create();
        mDialog.show();
        // The buttons exist only after show(). Replacing their click listener removes
        // AlertDialog's automatic dismiss, so a failed login leaves the dialog open.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> entrar());
        mDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
            mDialog.dismiss();
            // The flag is flipped after dismissing, so the rebuilt dialog shows the other layout;
            // text already typed is not carried over.
            mUsaCodigo = !mUsaCodigo;
            mostrar();
        });
    }

    private void entrar() {
        // Only the user field is trimmed; spaces in the password are kept.
        String usuario = ((EditText) mView.findViewById(R.id.LoginDialog_edUsuario)).getText().toString().trim();
        String senha = ((EditText) mView.findViewById(R.id.LoginDialog_edSenha)).getText().toString();
        try {
            ControleAcesso.getInstance().login(usuario, senha, mModulo);
            // Reached only when login returns normally; any exception skips it and shows the error
            // message over the open dialog.
            mDialog.dismiss();
        } catch (Exception e) {
            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
