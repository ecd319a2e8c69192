/*
 * Asks the server, through a ControleReplicacao run, whether this device may be used by the
 * client, sending the client id and the device ID. A DBXException caused by an IOException counts
 * as no connection and only sets mSemConexao. Any other error reaches OnErro, whose message is
 * shown. mostrar puts each message in a UsoTerminalDialog under one fixed tag.
 */
package genericFutura.controleterminal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;

import futura.android.application.br.ApplicationContext;
import futura.android.util.br.InfoUtility;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.io.IOException;

/**
 * Licença de uso do terminal: pergunta ao servidor se este aparelho pode ser usado pelo cliente
 * (ValidarUsoTerminal). A recusa do servidor é mostrada num diálogo; sem comunicação com o servidor
 * nada é mostrado. Com pExibirSucesso, a liberação também é avisada.
 */
public class ControleUsoTerminal {
    private static final String TAG_DIALOGO = "controle_uso_terminal";

    private final FragmentManager mFragmentManager;
    private final Integer mClienteId;
    private final boolean mExibirSucesso;
    /**
     * Set from executar when the server could not be reached. OnSucesso reads it so that it shows
     * nothing in that case.
     */
    private boolean mSemConexao;

    public ControleUsoTerminal(FragmentManager fragmentManager, Integer clienteId, boolean pExibirSucesso) {
        mFragmentManager = fragmentManager;
        mClienteId = clienteId;
        mExibirSucesso = pExibirSucesso;
    }

    public void validaUsoTerminal() {
        final String dispositivo = new InfoUtility(ApplicationContext.get()).getDeviceID();
        ControleReplicacao validacao = new ControleReplicacao() {
            @Override
            protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
                try {
                    // A null client id is sent as 0.
                    servidor.ValidarUsoTerminal(mClienteId == null ? 0 : mClienteId, dispositivo);
                } catch (DBXException e) {
                    // Only a communication failure is swallowed. Any other DBXException is
                    // rethrown, so the run ends with an error and its message goes to OnErro.
                    if (!(e.getCause() instanceof IOException))
                        throw e;
                    mSemConexao = true;
                }
            }
        };
        validacao.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (mExibirSucesso && !mSemConexao)
                    mostrar("Uso do terminal liberado.");
            }

            @Override
            public void OnErro(String mensagem) {
                mostrar(mensagem);
            }
        });
        validacao.execute(null);
    }

    private void mostrar(String mensagem) {
        // Showing a DialogFragment fails once the state is saved or the manager is destroyed, so
        // the message is dropped in those cases. The tag check keeps a second dialog from stacking
        // over one that is already open.
        if (mFragmentManager.isDestroyed() || mFragmentManager.isStateSaved() || mFragmentManager.findFragmentByTag(TAG_DIALOGO) != null)
            return;
        UsoTerminalDialog dialogo = new UsoTerminalDialog();
        Bundle args = new Bundle();
        // The message travels in the arguments so the dialog can rebuild its text when the
        // framework recreates it.
        args.putString("mensagem", mensagem);
        dialogo.setArguments(args);
        dialogo.show(mFragmentManager, TAG_DIALOGO);
    }

    public static class UsoTerminalDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Uso do terminal")
                    .setMessage(requireArguments().getString("mensagem"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
