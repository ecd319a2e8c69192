/*
 * Robolectric tests of app start-up. The splash screen must hand over to MainView, and it must do
 * so only while it is resumed. A build that is not debuggable must not start the Stetho inspector.
 * Each test starts from a device that setUp has released and then activated.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * Every test needs an activated device. Without it, MainView would take the token path
     * instead, as MainViewTest shows.
     */
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
    }

    @Test
    public void splashAbreATelaPrincipal() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The wait gives the splash's delayed hand-off time to run. If the wait is shorter, no
        // intent is recorded and proxima is null on the next line.
        TestSupport.esperar(2000);
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainView.class.getName(), proxima.getComponent().getClassName());

        // MainView is built from the splash's own intent, so it starts with whatever extras the
        // splash sent.
        MainView main = Robolectric.buildActivity(MainView.class, proxima).setup().get();
        assertEquals("versão: 2025.07.07", ((TextView) main.findViewById(R.id.Main_version_textview)).getText().toString());
    }

    /** Pausada, a splash não abre a tela principal; ao voltar abre uma vez só. */
    @Test
    public void splashPausadaNaoAbreATelaPrincipal() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
        // A paused splash must still start nothing after the same wait that was enough in the
        // previous test.
        TestSupport.esperar(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        TestSupport.esperar(2000);
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // getNextStartedActivity removes the intent it returns. So null here proves the resume
        // started MainView once, not twice.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Aplicativo não depurável, como o instalado: o inspetor Stetho não sobe. */
    @Test
    public void semInspetorForaDaDepuracao() throws Exception {
        // The Robolectric application is not debuggable here, which is the precondition for
        // expecting no inspector.
        assertEquals(0, TestSupport.app().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        Thread.sleep(500); // o inspetor sobe numa thread própria, que escreve no log com a etiqueta "stetho"
        assertTrue(ShadowLog.getLogsForTag("stetho").isEmpty());
    }
}
