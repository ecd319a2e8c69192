/*
 * Robolectric tests of navigation and themes. A side-menu item opens its screen, and back from
 * that screen starts MainView and finishes the screen. A theme saved in the appearance screen is
 * stored, restarts the app from the splash with a cleared task, and colors screens created
 * afterwards. setUp activates the device, so the screens open without the token step.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.TypedValue;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;

/** Menu lateral, voltar e a troca de tema (Aparência). */
@RunWith(RobolectricTestRunner.class)
public class NavegacaoTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
    }

    @Test
    public void menuLateralAbreUmaTelaQueVoltaAoInicio() {
        // AparenciaView serves here only as a host that has the navigation drawer.
        AparenciaView aparencia = Robolectric.buildActivity(AparenciaView.class).setup().get();
        ((NavigationView) aparencia.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_estoque, 0);
        Intent estoque = shadowOf(aparencia).getNextStartedActivity();
        assertEquals(EstoqueView.class.getName(), estoque.getComponent().getClassName());

        EstoqueView tela = Robolectric.buildActivity(EstoqueView.class, estoque).setup().get();
        // Back starts MainView with VOLTAR_EXTRA_NAME set to true and finishes the screen.
        tela.onBackPressed();
        Intent volta = shadowOf(tela).getNextStartedActivity();
        assertEquals(MainView.class.getName(), volta.getComponent().getClassName());
        assertTrue(volta.getBooleanExtra(NavigationDrawerView.VOLTAR_EXTRA_NAME, false));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void temaEscolhidoEGravadoEAplicado() {
        AparenciaView aparencia = Robolectric.buildActivity(AparenciaView.class).setup().get();
        ((RadioGroup) aparencia.findViewById(R.id.AparenciaFrag_rgTemas)).check(4); // FUTURA_RED
        shadowOf(aparencia).clickMenuItem(R.id.menu_cadastro_salvar);
        // Saving asks for confirmation. The positive button applies the choice, and the wait lets
        // the save run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);

        try (Cursor c = BaseDados.getInstance().select("select tema from parametros_dispositivo", null)) {
            c.moveToFirst();
            // The stored theme code is 3 while the radio id checked was 4, so the two numberings
            // differ.
            assertEquals(3, c.getInt(0));
        }
        // The restart intent is read from the application's shadow.
        Intent reinicio = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), reinicio.getComponent().getClassName());
        assertTrue("a pilha com o tema antigo é limpa", (reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A MainView created after the save takes the stored theme, so its colorPrimary must equal
        // the red theme's primary color.
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        TypedValue cor = new TypedValue();
        main.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, cor, true);
        assertEquals(ContextCompat.getColor(main, R.color.futura_red_color_primary), cor.data);
    }
}
