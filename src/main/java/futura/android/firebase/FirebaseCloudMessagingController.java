package futura.android.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Inscrição do aparelho nos tópicos de mensagens: o tópico global do aplicativo, o do token de
 * ativação e o do cliente.
 */
public class FirebaseCloudMessagingController {
    public interface FirebaseCloudMessagingApp {
        boolean shouldSubscribeToGlobalTopic();

        String onGetAppTopic();

        String onGetToken();

        int onGetClienteId();
    }

    public static void init(FirebaseCloudMessagingApp app) {
        if (app.shouldSubscribeToGlobalTopic())
            FirebaseMessaging.getInstance().subscribeToTopic(app.onGetAppTopic());
        subscribeToTopicToken(app.onGetToken());
        subscribeToTopicCliente(app.onGetClienteId());
    }

    /** Sem token (aparelho não ativado) não há tópico. */
    public static void subscribeToTopicToken(String token) {
        if (token != null && !token.isEmpty())
            FirebaseMessaging.getInstance().subscribeToTopic("token-" + token);
    }

    /** Sem cliente (id 0) não há tópico. */
    public static void subscribeToTopicCliente(int clienteId) {
        if (clienteId > 0)
            FirebaseMessaging.getInstance().subscribeToTopic("cliente-" + clienteId);
    }
}
