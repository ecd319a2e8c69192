/*
 * Checks that opening the main screen fetches the client's notifications from the notification API
 * and posts one Android notification for each. setUp starts a local test server and activates
 * device 1. It then points only the notification API at that server's port, so replication keeps
 * its own address. The first test compares the text, image and link notifications by title. The
 * second test first points the API at a port with no listener, then back at the server, to show
 * that a failed fetch does not stop the next opening from fetching. tearDown stops the server.
 */
package br.com.syrotix.notificacaocliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import br.com.syrotix.TestSupport;
import br.com.syrotix.view.MainView;

import futura.android.util.br.FuncoesUteis;

import java.util.HashMap;
import java.util.Map;

/** Notificações do cliente que a tela principal busca na API (login, token bearer, lista) do stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificacaoClienteUseCaseTest {
    /**
     * Port returned by iniciarServidor; the second test restores it after pointing the API at an
     * unusable port.
     */
    private int porta;

    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        porta = TestSupport.iniciarServidor();
        // a replicação em outro endereço: a API segue o seu próprio, apontado para o stand-in
        TestSupport.ativarDispositivo(1);
        TestSupport.apontarApiNotificacao(porta);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    @Test
    public void textoImagemELinkDoClientePostados() throws Exception {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        ShadowNotificationManager notificacoes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // The fetch runs asynchronously after the main screen opens, so the test polls until at
        // least three notifications are posted.
        TestSupport.aguardar(() -> notificacoes.size() >= 3);
        // Keyed by title, so two notifications with the same title would collapse into one entry
        // and make the size-3 check fail.
        Map<String, Notification> porTitulo = new HashMap<>();
        for (Notification n : notificacoes.getAllNotifications())
            porTitulo.put(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)), n);
        assertEquals(3, porTitulo.size());

        Notification texto = porTitulo.get("Aviso");
        assertEquals("Nova versão disponível na loja.", String.valueOf(texto.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A plain text notification taps through to the main screen.
        assertEquals(MainView.class.getName(), shadowOf(texto.contentIntent).getSavedIntent().getComponent().getClassName());
        // The image notification carries EXTRA_PICTURE, which Android sets for big-picture
        // notifications.
        assertTrue(porTitulo.get("Promoção").extras.containsKey(Notification.EXTRA_PICTURE));
        // The link notification's tap is an ACTION_VIEW intent whose data is the link text.
        Intent link = shadowOf(porTitulo.get("Novidades").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://empresa.example/novidades", link.getDataString());
    }

    /** Uma busca que falha (API fora do ar) não marca o dia como buscado: a abertura seguinte traz as notificações. */
    @Test
    public void buscaQueFalhaBuscaDeNovo() throws Exception {
        // Port 1 has nothing listening on the test machine, so this first opening's fetch fails.
        TestSupport.apontarApiNotificacao(1);
        Robolectric.buildActivity(MainView.class).setup();
        long fim = System.currentTimeMillis() + 3000;
        // The wait ends when the "notificacao_cliente" preference appears or after 3000 ms,
        // whichever comes first. Its result is not asserted, so the test continues either way.
        TestSupport.aguardar(() -> FuncoesUteis.getSharedPreferences().contains("notificacao_cliente") || System.currentTimeMillis() > fim);

        TestSupport.apontarApiNotificacao(porta);
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        ShadowNotificationManager notificacoes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // Here aguardar's boolean result is asserted: the second opening must post all three
        // notifications even though the first opening already ran that day.
        assertTrue(TestSupport.aguardar(() -> notificacoes.size() >= 3));
    }
}
