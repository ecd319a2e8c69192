/*
 * Returns the device's ANDROID_ID secure setting, read through the content resolver of the Context
 * kept from construction.
 */
package futura.android.util.br;

import android.content.Context;
import android.provider.Settings;

/** Informações do aparelho. */
public class InfoUtility {
    private final Context mContext;

    public InfoUtility(Context context) {
        mContext = context;
    }

    /** Identificador do aparelho (ANDROID_ID). */
    public String getDeviceID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
