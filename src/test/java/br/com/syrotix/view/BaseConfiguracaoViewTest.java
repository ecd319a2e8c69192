/*
 * Checks the back-button flow of the configuration screens through the server screen. The device
 * is activated with port 8080 and the port field is changed to 9090 without saving. Back is
 * pressed and the dialog confirmed. The port must stay 8080 both in the parameters table and in
 * the cached Parametros object.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;

import genericFutura.model.geral.Parametros;

/** Base das telas de configuração (pela tela do servidor): voltar sem salvar descarta as alterações. */
@RunWith(RobolectricTestRunner.class)
public class BaseConfiguracaoViewTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(8080);
    }

    /**
     * Reads servidor_porta of parameter row 1 straight from the table, independently of the cached
     * Parametros.
     */
    private static String porta() {
        return BaseDados.getInstance().getLoockup("1", "parametros_dispositivo", "_id", "servidor_porta", null);
    }

    @Test
    public void voltarSemSalvarPedeConfirmacaoEDescarta() {
        ServidorView view = Robolectric.buildActivity(ServidorView.class).setup().get();
        ((EditText) view.findViewById(R.id.ServidorFrag_edtPorta)).setText("9090");

        view.onBackPressed();
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.ConfiguracaoCancelarConfirmacaoMensagem), shadowOf(confirmacao).getMessage().toString());
        // Back alone only opens the confirmation; the screen stays open until it is answered.
        assertFalse(view.isFinishing());
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click handler time to finish before the screen and stored values are checked.
        TestSupport.esperar(100);

        assertTrue(view.isFinishing());
        assertEquals("8080", porta());
        // The cached parameters must also still hold 8080, not the typed 9090.
        assertEquals(Integer.valueOf(8080), Parametros.getInstace().getServidor_porta());
    }
}
