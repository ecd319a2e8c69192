package br.com.syrotix.cachemanager;

import android.app.Activity;

import java.util.ArrayList;

import futura.android.application.br.MobileApp;

/**
 * Telas abertas do aplicativo (cada BaseActivity se registra ao ser criada e sai ao ser
 * destruída), para que a troca de usuário feche todas menos a tela principal.
 */
public class ActivityCacheManager {
    private static final ArrayList<Activity> sActivities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /** Há uma tela desta classe aberta e que não está sendo fechada. */
    public static synchronized boolean isActivityRunning(Class<?> activityClass) {
        for (Activity activity : sActivities)
            if (activity.getClass() == activityClass && !activity.isFinishing())
                return true;
        return false;
    }

    public static synchronized void finishAllActivities() {
        Class<?> principal = MobileApp.getInstance().getMainActivityClass();
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (activity.getClass() != principal && !activity.isFinishing())
                activity.finish();
        }
    }
}
