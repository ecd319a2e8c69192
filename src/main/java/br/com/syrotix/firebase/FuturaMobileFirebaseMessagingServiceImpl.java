/*
 * Turns a push notification's click action and data payload into an Intent that opens a product or
 * promotion screen through MainView. onGetClickActionIntent matches the action name to an enum
 * constant and picks a builder. Each builder parses an id from the payload into a Bundle and hands
 * it to GenericModelPendingActivityController with the target view. An unknown action or a failed
 * build is logged and yields null.
 */
package br.com.syrotix.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.syrotix.view.CatalogoView;
import br.com.syrotix.view.MainView;
import br.com.syrotix.view.ProdutoMaisInfoView;

import futura.android.firebase.FirebaseMessagingServiceImpl;

import genericFutura.controle.GenericModelPendingActivityController;

import java.util.Map;

/**
 * {@link FirebaseMessagingServiceImpl} com suporte ao acesso a {@link MainView}.
 */
public class FuturaMobileFirebaseMessagingServiceImpl extends FirebaseMessagingServiceImpl {

    private static final String TAG = "FCM";

    /**
     * Lista de actions de push notification suportadas.
     */
    private enum ClickAction {
        CLICK_ACTION_OPEN_PRODUTO,
        CLICK_ACTION_OPEN_PROMOCAO,
    }

    @Override
    public Intent onGetClickActionIntent(String action, Map<String, String> data) {
        ClickAction clickAction;

        try {
            // The action is upper-cased because valueOf matches constant names exactly, so
            // "click_action_open_produto" resolves to CLICK_ACTION_OPEN_PRODUTO.
            clickAction = ClickAction.valueOf(action.toUpperCase());
        } catch (IllegalArgumentException argumentException) {
            Log.e(TAG, "onGetClickActionIntent", argumentException);

            return null;
        }

        // Exceptions from the builders, such as a missing or non-numeric id, are logged here, and
        // the method falls through to return null.
        try {
            switch (clickAction) {
                case CLICK_ACTION_OPEN_PRODUTO:
                    return getOpenProdutoIntent(data);
                case CLICK_ACTION_OPEN_PROMOCAO:
                    return getOpenPromocaoIntent(data);
            }
        } catch (Exception exception) {
            Log.e(TAG, "onGetClickActionIntent", exception);
        }

        return null;
    }

    private Intent getOpenProdutoIntent(Map<String, String> data) {
        Bundle bundle = new Bundle();
        // Integer.valueOf throws NumberFormatException when "produto_id" is absent or not numeric,
        // so "42" works but "abc" does not.
        bundle.putInt("produto_id", Integer.valueOf(data.get("produto_id")));

        return GenericModelPendingActivityController.createIntentWithPendingActivityData(this, getMainActivityClass(), ProdutoMaisInfoView.class, bundle);
    }

    private Intent getOpenPromocaoIntent(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putInt("promocao_id", Integer.valueOf(data.get("promocao_id")));

        return GenericModelPendingActivityController.createIntentWithPendingActivityData(this, getMainActivityClass(), CatalogoView.class, bundle);
    }

    @Override
    public Intent getActivityIntent(Class<? extends Activity> activityClass) {
        // No extras are passed, only the target activity class.
        return GenericModelPendingActivityController.createIntentWithPendingActivityData(this, getMainActivityClass(), activityClass, null);
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainView.class;
    }
}
