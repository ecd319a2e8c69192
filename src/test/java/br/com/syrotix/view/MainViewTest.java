/*
 * Robolectric tests of MainView. The token screen opens when the device is not activated, and
 * login and logout work under user control. Module permissions and the sales-process flag decide
 * which cards are enabled. The cash-register summary is read from local tables, and pending
 * register records are sent to a test server. A private method formats the version text. setUp
 * logs out and releases the device, and each test activates it as needed. Several tests open
 * MainView twice because the screen reads parameters and data when it is created.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import genericFutura.bd.cadastro.ParametrosDB;

import java.sql.ResultSet;
import genericFutura.controleacesso.ControleAcesso;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
    @Before
    public void setUp() {
        // ControleAcesso is a singleton, so without this a user logged in by an earlier test would
        // still be current.
        ControleAcesso.getInstance().logout();
        TestSupport.liberarAparelho();
    }

    /**
     * Runs the full start-up cycle; a new instance is the way to see data changed after an earlier
     * one was opened.
     */
    private MainView abrir() {
        return Robolectric.buildActivity(MainView.class).setup().get();
    }

    /** Usuário 7 (ANA, senha 123) com acesso ao aplicativo e aos módulos informados. */
    private void usuarioControlado(int processoVenda, int... modulos) {
        // Turns user control on, so MainView asks for a login. Module 320100 is the grant every
        // controlled user gets here. BIA, who has no permission rows, is refused in the login
        // test.
        TestSupport.ativarDispositivo(1);
        TestSupport.sql("update parametros_dispositivo set controla_usuario = 1, controla_processo_venda = " + processoVenda,
                "insert into sys_usuario (_id, nome, senha) values (7, 'ANA', '123')",
                "insert into sys_usuario_permissao (fk_sys_usuario, modulo) values (7, 320100)");
        // Each extra module becomes one more permission row for user 7.
        for (int modulo : modulos)
            TestSupport.sql("insert into sys_usuario_permissao (fk_sys_usuario, modulo) values (7, " + modulo + ")");
    }

    private static void entrar(AlertDialog login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.LoginDialog_edUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.LoginDialog_edSenha)).setText(senha);
        // The positive button submits the login; the short wait lets its handling finish before
        // the caller checks the result.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
    }

    private static boolean habilitado(MainView main, int id) {
        // A card counts as available only when it is enabled and fully opaque. A card that is
        // dimmed but still enabled fails this check.
        return main.findViewById(id).isEnabled() && main.findViewById(id).getAlpha() == 1f;
    }

    @Test
    public void semParametrosAbreOToken() {
        // setUp left the device unactivated, so MainView starts the token screen as soon as it
        // opens.
        MainView main = abrir();
        Intent proxima = shadowOf(main).getNextStartedActivity();
        assertEquals(TokenView.class.getName(), proxima.getComponent().getClassName());
    }

    @Test
    public void cartoesSeguemDireitosEProcessoDeVenda() {
        // Sem controle do processo de venda: só a conferência simples, pelo direito do usuário.
        usuarioControlado(0, 320101, 320103);
        MainView main = abrir();
        // The login dialog is already showing because user control is on. The name is typed in
        // lowercase, while ANA is stored in uppercase.
        entrar((AlertDialog) ShadowDialog.getLatestDialog(), "ana", "123");
        assertTrue(habilitado(main, R.id.menu_conferencia));
        assertFalse(habilitado(main, R.id.menu_separacao));

        // Com controle: a conferência simples some; as etapas seguem os direitos (separação sim, conferência de venda não).
        TestSupport.sql("update parametros_dispositivo set controla_processo_venda = 1");
        // The parameters are cached in ParametrosDB, so they must be reloaded for the new screen
        // to see the changed flag.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        // ANA stays current through the ControleAcesso singleton, so the second screen opens
        // without a new login.
        MainView outra = abrir();
        assertFalse(habilitado(outra, R.id.menu_conferencia));
        assertTrue(habilitado(outra, R.id.menu_separacao));
        assertFalse(habilitado(outra, R.id.menu_conferenciaprocessovenda));
    }

    @Test
    public void loginComUsuarioGravadoELogout() {
        usuarioControlado(0);
        MainView main = abrir();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password leaves no current user.
        entrar(login, "ana", "errada");
        assertNull(ControleAcesso.getInstance().getUser_current());
        // sem o módulo do aplicativo: recusado antes que a tela principal seja avisada
        TestSupport.sql("insert into sys_usuario (_id, nome, senha) values (8, 'BIA', '123')");
        // BIA has the right password but no permission rows.
        entrar(login, "bia", "123");
        assertNull(ControleAcesso.getInstance().getUser_current());
        assertEquals("", ((TextView) main.findViewById(R.id.Main_tvUser)).getText().toString());
        // The same dialog stays open for another try.
        assertTrue(login.isShowing());

        // The user id is accepted in place of the name.
        entrar(login, "7", "123");
        assertEquals("ANA", ControleAcesso.getInstance().getUser_current().getNome());
        assertEquals("ANA", ((TextView) main.findViewById(R.id.Main_tvUser)).getText().toString());

        // Keeping a reference to the current dialog lets the test prove that logout opens a new
        // one.
        Dialog antes = ShadowDialog.getLatestDialog();
        shadowOf(main).clickMenuItem(R.id.menu_Logout);
        assertNull(ControleAcesso.getInstance().getUser_current());
        assertTrue(ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resumoDoCaixaDasTabelasLocais() {
        TestSupport.ativarDispositivo(1);
        // The summary names the register by terminal 5's cod_terminal, which is 3, not by the
        // terminal id.
        TestSupport.sql("update parametros_dispositivo set pedido_baixa_utiliza = 1, tipo_pedido_baixa = 2, fk_terminal = 5",
                "insert into terminal (_id, cod_terminal) values (5, 3)",
                "insert into caixa (_id, fk_terminal, abertura_data_hora) values (9, 5, '2025-07-07 08:30:00')");
        MainView main = abrir();
        assertEquals("Caixa 3", texto(main, R.id.menu_Controlecaixa_NroCaixa));
        assertEquals("Aberto", texto(main, R.id.menu_Controlecaixa_Status));
        // The stored timestamp is shown as day/month/year hours:minutes, without seconds.
        assertEquals("07/07/2025 08:30", texto(main, R.id.menu_Controlecaixa_DataHoraAbertura));

        TestSupport.sql("update caixa set fechamento_data_hora = '2025-07-07 18:00:00'");
        // A closing time marks the register as closed. A new MainView is needed because the
        // summary is read on creation.
        MainView depois = abrir();
        assertEquals("Fechado", texto(depois, R.id.menu_Controlecaixa_Status));
    }

    @Test
    public void registrosPendentesDoCaixaVaoAoServidor() throws Exception {
        // Activation uses the port of the local test server. The finally block stops the server
        // even when an assertion fails.
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
        try {
            // Register -2 is the record that the screen is expected to report as pending.
            TestSupport.sql("update parametros_dispositivo set pedido_baixa_utiliza = 1, tipo_pedido_baixa = 2, fk_terminal = 5",
                    "insert into terminal (_id, cod_terminal) values (5, 3)",
                    "insert into caixa (_id, fk_terminal, abertura_data_hora) values (-2, 5, '2025-07-07 08:30:00')");
            MainView main = abrir();
            View pendentes = main.findViewById(R.id.Main_lyCaixaRegistrosPendentes);
            assertEquals(View.VISIBLE, pendentes.getVisibility());

            pendentes.performClick();
            // The send runs in the background. aguardar's result is not checked here; the next
            // assertion fails if the panel never hides.
            TestSupport.aguardar(() -> pendentes.getVisibility() != View.VISIBLE);
            assertEquals(View.GONE, pendentes.getVisibility());
            // The server database must now hold exactly one register for terminal 5.
            try (ResultSet rs = servidor.Servidor.getBanco().createStatement().executeQuery("select count(*) from CAIXA where FK_TERMINAL = 5")) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            TestSupport.pararServidor();
        }
    }

    @Test
    public void versaoSemZerosAEsquerda() throws Exception {
        // formatarVersao is private, so reflection is the way to reach it.
        java.lang.reflect.Method formatar = MainView.class.getDeclaredMethod("formatarVersao", String.class, int.class);
        formatar.setAccessible(true);
        // Only the method is called, so the activity is built without setup() and never runs its
        // screen code.
        MainView main = Robolectric.buildActivity(MainView.class).get();
        // A four-part string with limit 3 is cut to its first three parts, and each part loses its
        // leading zeros.
        assertEquals("2025.7.7", formatar.invoke(main, "2025.07.07.160010882", 3));
        // A part made only of zeros keeps a single 0. A string with fewer parts than the limit
        // keeps all of them.
        assertEquals("3.0", formatar.invoke(main, "03.00", 3));
    }

    private static String texto(MainView main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
