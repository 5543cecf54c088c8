/*
 * Saves the content server base and the resource server base as two strings in the cdn_prefs file.
 * This class only writes them and never reads them back.
 */
package prefs;

import android.content.Context;

/**
 * Where the content server's files are served from.
 */
public final class CdnPrefs {
    public static void setCdn(Context context, String cdn) {
        context.getSharedPreferences("cdn_prefs", Context.MODE_PRIVATE).edit().putString("cdn", cdn).apply();
    }

    public static void setResCdn(Context context, String resCdn) {
        context.getSharedPreferences("cdn_prefs", Context.MODE_PRIVATE).edit().putString("res_cdn", resCdn).apply();
    }
}
