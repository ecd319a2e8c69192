/*
 * Checks device activation by token against the test server. setUp stores the server address
 * without a client id, so MainView sends the user to TokenView. The test types a token, presses
 * activate and waits for the refusal. The reason appears both in the TextView and in an alert
 * dialog, the activity stays open, and the parameters row still has no client id.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;

/** Ativação por token: o servidor (stand-in) recusa, a tela mostra o motivo e continua aberta. */
@RunWith(RobolectricTestRunner.class)
public class TokenViewTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        // servidor informado, aparelho ainda não ativado (sem cliente)
        TestSupport.sql("insert into parametros_dispositivo (_id, servidor_ip, servidor_porta) values (1, '127.0.0.1', " + TestSupport.iniciarServidor() + ")");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    @Test
    public void tokenRecusadoTelaContinua() throws Exception {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        // With no client id saved, the next activity MainView starts is TokenView.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TokenView.class.getName(), intent.getComponent().getClassName());

        TokenView tela = Robolectric.buildActivity(TokenView.class, intent).setup().get();
        ((EditText) tela.findViewById(R.id.TokenActivity_edtToken)).setText("ABC123");
        tela.findViewById(R.id.TokenActivity_btnAtivar).performClick();
        TextView mensagem = tela.findViewById(R.id.TokenActivity_tvMensagem);
        // Activation runs after the click returns, so the test polls until the message view has
        // text.
        TestSupport.aguardar(() -> mensagem.getText().length() > 0);
        String texto = mensagem.getText().toString();
        assertEquals("Não foi possível ativar o aparelho: Token ABC123 não autorizado: este servidor não ativa aparelhos.", texto);
        assertEquals(texto, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(tela.isFinishing());
        // The refusal saved nothing: one parameters row still has a null client id.
        assertTrue(DatabaseUtils.longForQuery(BaseDados.getInstance().getDB(),
                "select count(*) from parametros_dispositivo where servidor_id_cliente is null", null) == 1);
    }
}
