/*
 * Starts the test server, activates the device with the id it returns, opens the main screen and
 * waits for a dialog fragment tagged controle_uso_terminal. The test expects that dialog to be
 * showing a refusal that names client 1. This holds only if the main screen asks the server for
 * the terminal licence when it starts.
 */
package genericFutura.controleterminal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.view.MainView;

/** A licença de uso do terminal, que a tela principal pede ao servidor, é recusada pelo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControleUsoTerminalTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    @Test
    public void recusaDoServidorMostradaNaTelaPrincipal() throws Exception {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        // The server answers asynchronously, so the test polls for the fragment; the cast below
        // expects its dialog to be an android.app.AlertDialog.
        TestSupport.aguardar(() -> fm.findFragmentByTag("controle_uso_terminal") != null);
        AlertDialog dialogo = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("controle_uso_terminal")).getDialog();
        assertTrue(dialogo.isShowing());
        String mensagem = shadowOf(dialogo).getMessage().toString();
        assertTrue(mensagem, mensagem.contains("não autorizado para o cliente 1"));
    }
}
