/*
 * Runs a listener's work on a new thread behind a non-cancelable progress dialog. onPreExecute
 * runs on the caller's thread first. After doInBackground, the main thread dismisses the dialog
 * and calls onPostExecute only if no exception was thrown. It then calls exactly one of onSucesso
 * or onErro, and an exception from either stage goes to onErro.
 */
package genericFutura.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Executa doInBackground fora da thread da tela mostrando uma mensagem de progresso; depois, na
 * thread da tela, chama onPostExecute e onSucesso, ou onErro com a exceção.
 */
public class CustomAsyncTask {
    public interface CustomAsyncTaskListener {
        void onPreExecute();

        void doInBackground() throws Exception;

        void onSucesso();

        void onErro(Exception e);

        void onPostExecute() throws Exception;
    }

    public static void execute(Activity activity, int mensagem, CustomAsyncTaskListener listener) {
        execute(activity, activity.getString(mensagem), listener);
    }

    /**
     * Creates and shows the dialog before starting the thread, so it is meant to be called from
     * the UI thread.
     */
    public static void execute(Activity activity, String mensagem, final CustomAsyncTaskListener listener) {
        listener.onPreExecute();

        final ProgressDialog progresso = new ProgressDialog(activity);
        progresso.setMessage(mensagem);
        progresso.setCancelable(false);
        progresso.show();

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Exception erro = null;
            try {
                listener.doInBackground();
            } catch (Exception e) {
                erro = e;
            }
            final Exception erroFinal = erro;
            handler.post(() -> {
                // Dismissing is skipped when the dialog is already gone or the Activity is
                // destroyed; the listener is still called.
                if (progresso.isShowing() && !activity.isDestroyed())
                    progresso.dismiss();
                Exception falha = erroFinal;
                if (falha == null) {
                    try {
                        listener.onPostExecute();
                    } catch (Exception e) {
                        falha = e;
                    }
                }
                if (falha == null)
                    listener.onSucesso();
                else
                    listener.onErro(falha);
            });
        }, "CustomAsyncTask").start();
    }
}
