/*
 * Runs one ControleReplicacao command on a background thread while a non-cancelable progress
 * dialog covers the Activity, then hands the outcome back on the main thread. iniciar creates the
 * dialog before starting the thread, so the callback that run posts already sees mDialog. run
 * catches any Exception from executarSincrono and turns it into a message. It then posts the
 * dialog dismissal and mControle.finalizar to the main looper; finalizar gets null on success.
 */
package genericFutura.replicador.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import genericFutura.replicador.controle.ControleReplicacao;

/**
 * Executa um comando de replicação fora da thread principal, com um diálogo de progresso sobre a
 * Activity (se houver), e avisa o resultado na thread principal pelo ReplicacaoFinalizada do comando.
 */
public class ReplicadorSincronoRunnable implements Runnable {

    public interface ReplicacaoFinalizada {
        void OnSucesso();

        void OnErro(String mensagem);
    }

    /** O tipo de operação do comando; define o texto do diálogo de progresso. */
    public enum OperacaoTipo {
        CONSULTA_FORMATADA_JSON("Consultando o servidor..."),
        RECEBER_PEDIDO("Recebendo pedido..."),
        RECEBER_FICHA("Recebendo ficha..."),
        ENVIAR_REGISTROS("Enviando registros..."),
        RECEBER_TABELAS("Recebendo dados...");

        private final String mMensagem;

        OperacaoTipo(String mensagem) {
            mMensagem = mensagem;
        }

        public String getMensagem() {
            return mMensagem;
        }
    }

    private final Activity mActivity;
    private final ControleReplicacao mControle;
    private ProgressDialog mDialog;

    public ReplicadorSincronoRunnable(Activity activity, ControleReplicacao controle) {
        mActivity = activity;
        mControle = controle;
    }

    public void iniciar() {
        if (mActivity != null && !mActivity.isFinishing()) {
            OperacaoTipo tipo = mControle.getTipo();
            // With no Activity, or one already finishing, no dialog is shown and mDialog stays
            // null, but the command still runs; a null type falls back to the generic text.
            mDialog = ProgressDialog.show(mActivity, null,
                    tipo != null ? tipo.getMensagem() : "Comunicando com o servidor...", true, false);
        }
        new Thread(this, "ReplicadorSincrono").start();
    }

    @Override
    public void run() {
        String erro = null;
        try {
            mControle.executarSincrono();
        } catch (Exception e) {
            Log.e("Replicador", "executar", e);
            // getMessage may be null, so toString is used instead; the message is then never null,
            // and only success passes null to finalizar.
            erro = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        final String mensagemErro = erro;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // mDialog is non-null only when mActivity was non-null, so the finishing check
                // never reaches a null Activity.
                if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing())
                    mDialog.dismiss();
                mControle.finalizar(mensagemErro);
            }
        });
    }
}
