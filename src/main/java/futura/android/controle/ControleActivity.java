package futura.android.controle;

import java.util.HashMap;

/**
 * Guarda um item de controle por tela (estado de edição etc.). O item é criado no primeiro uso
 * por criarItem, que o aplicativo sobrescreve para devolver o seu próprio tipo de item.
 */
public class ControleActivity {
    public static class ActivityItem {
        private final Class<?> mActivityClass;

        public ActivityItem(Class<?> activityClass) {
            mActivityClass = activityClass;
        }

        public Class<?> getActivityClass() {
            return mActivityClass;
        }
    }

    private final HashMap<Class<?>, ActivityItem> mItems = new HashMap<>();

    protected ActivityItem criarItem(Class<?> activityClass) {
        return new ActivityItem(activityClass);
    }

    public synchronized ActivityItem getItem(Class<?> activityClass) {
        ActivityItem item = mItems.get(activityClass);
        if (item == null) {
            item = criarItem(activityClass);
            mItems.put(activityClass, item);
        }
        return item;
    }
}
