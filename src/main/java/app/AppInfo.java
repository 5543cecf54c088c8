/*
 * Names this theme app: a fixed short name, a package formed from the theme prefix
 * (com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard), and premium details read from
 * string resources.
 */
package app;

import android.content.Context;

import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * Who this theme app is.
 */
public final class AppInfo {
    public static String shortName() {
        return "goldenmechanismanimatedkeyboard";
    }

    public static String packageName() {
        return ConfigManager.THEME_WAVE_PACKAGE_SUFFIX + "." + shortName();
    }

    /** The key the content server files this app's content under. */
    public static String contentKey() {
        return shortName();
    }

    /**
     * Takes a Context because the value comes from string resources.
     */
    public static String premiumKeyboardName(Context context) {
        return context.getString(R.string.premium_keyboard_name);
    }

    public static String premiumStoreUrl(Context context) {
        return context.getString(R.string.premium_store_url);
    }
}
