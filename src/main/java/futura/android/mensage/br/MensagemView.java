package futura.android.mensage.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import br.com.syrotix.R;

/** Mensagens ao usuário: um AlertDialog com título pelo tipo, o texto e o botão OK. */
public class MensagemView {
    public enum MensageTipo {
        ERRO(R.string.Erro), AVISO(R.string.uilib_aviso);

        private final int mTitulo;

        MensageTipo(int titulo) {
            mTitulo = titulo;
        }

        public int getTitulo() {
            return mTitulo;
        }
    }

    public interface OnMensageClickOK {
        void OnClickOK();
    }

    public static void show(Context context, String mensagem, MensageTipo tipo) {
        show(context, mensagem, tipo, null);
    }

    public static void show(Context context, int mensagem, MensageTipo tipo) {
        show(context, context.getString(mensagem), tipo, null);
    }

    public static void show(Context context, String mensagem, MensageTipo tipo, final OnMensageClickOK onClickOK) {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(tipo.getTitulo())
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (onClickOK != null)
                        onClickOK.OnClickOK();
                })
                .create();
        dialog.show();
    }

    /** Mostra o erro e fecha a tela quando o usuário confirma. */
    public static void showErrorAndFinish(final Activity activity, int mensagem) {
        show(activity, activity.getString(mensagem), MensageTipo.ERRO, activity::finish);
    }
}
