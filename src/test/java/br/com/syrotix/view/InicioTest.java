package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
    }

    @Test
    public void splashAbreATelaPrincipal() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.esperar(2000);
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainView.class.getName(), proxima.getComponent().getClassName());

        MainView main = Robolectric.buildActivity(MainView.class, proxima).setup().get();
        assertEquals("versão: 2025.07.07", ((TextView) main.findViewById(R.id.Main_version_textview)).getText().toString());
    }
}
