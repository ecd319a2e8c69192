/*
 * Checks that a received push message becomes a notification and that tapping it reaches the
 * product detail screen through the main screen. The test hands the service a message with a
 * title, a body, a click action and a produto_id data entry, then reads the posted notifications
 * from Robolectric's shadow NotificationManager. It then replays the notification's tap intent
 * into a main screen that is already open. setUp prepares the device and activates device 1 before
 * each test.
 */
package br.com.syrotix.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.view.MainView;
import br.com.syrotix.view.ProdutoMaisInfoView;

import java.util.Collections;
import java.util.List;

/** Mensagem push recebida vira notificação; o toque abre a tela principal, que abre a tela pendente. */
@RunWith(RobolectricTestRunner.class)
public class FuturaMobileFirebaseMessagingServiceImplTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
    }

    @Test
    public void mensagemDeProdutoAbreMaisInfoPelaTelaPrincipal() {
        // setupService builds the service and runs its creation, so it has a context from which
        // getSystemService can return the notification manager.
        FuturaMobileFirebaseMessagingServiceImpl servico = Robolectric.setupService(FuturaMobileFirebaseMessagingServiceImpl.class);
        servico.onMessageReceived(new RemoteMessage.Builder("cliente-1")
                .setNotification("Oferta", "Caderno com 10% de desconto", "click_action_open_produto")
                .setData(Collections.singletonMap("produto_id", "1")).build());

        // Only the shadow records posted notifications, so the list size of 1 proves the message
        // was posted exactly once.
        List<Notification> notificacoes = shadowOf((NotificationManager) servico.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notificacoes.size());
        Notification n = notificacoes.get(0);
        assertEquals("Oferta", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Caderno com 10% de desconto", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // toque com a tela principal já aberta: ela recebe a tela pendente num Intent novo e a inicia com o produto
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainView.class.getName(), toque.getComponent().getClassName());
        // The order setup, pause, newIntent, resume mimics a main screen that is already running
        // when the tap arrives, so the intent goes through onNewIntent rather than a fresh start.
        MainView main = Robolectric.buildActivity(MainView.class).setup().pause().newIntent(toque).resume().get();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals(ProdutoMaisInfoView.class.getName(), aberta.getComponent().getClassName());
        // The data map carries the id as the string "1" but the detail screen receives it as int
        // 1; the default of 0 would show a missing extra.
        assertEquals(1, aberta.getIntExtra("produto_id", 0));
    }
}
