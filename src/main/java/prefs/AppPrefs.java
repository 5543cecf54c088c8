/*
 * Reads and writes the app's settings in the app_prefs shared preferences file through static
 * helpers. Each helper opens the file on every call and writes with apply. The values fall into
 * three groups: deep link values saved by setters and read back with empty-string defaults; click
 * flags that start false and can only be set true; and view counters and screen names that only
 * have setters, apart from the launch count.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * The app's own settings and the user's progress: what was clicked, the deep link's values, counters.
 */
public final class AppPrefs {
    /**
     * Every accessor goes through this one file name, so changing it would leave all previously
     * stored values unreachable.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background but updates the in-memory copy at once, so a read
     * right after a write sees the new value.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setDeeplinkKeyboardApp(Context context, String value) {
        putString(context, "deeplink_keyboard_app", value);
    }

    public static void setDeeplinkFirstButton(Context context, String value) {
        putString(context, "deeplink_first_button", value);
    }

    public static void setDeeplinkMainFeature(Context context, String value) {
        putString(context, "deeplink_main_feature", value);
    }

    /**
     * Returns an empty string, not null, when no deep link has set the feature.
     */
    public static String getMainFeature(Context context) {
        return prefs(context).getString("deeplink_main_feature", "");
    }

    /**
     * Putting the constant first makes the check null-proof, and the empty default gives false.
     */
    public static boolean isMainFeatureLw(Context context) {
        return "lw".equals(getMainFeature(context));
    }

    public static void setDeeplinkColor(Context context, String value) {
        putString(context, "deeplink_color", value);
    }

    public static String getDeeplinkColor(Context context) {
        return prefs(context).getString("deeplink_color", "");
    }

    /** Returns the new count. */
    public static int incrementDeeplinkTestCount(Context context) {
        // A missing count reads as 0, so the first call stores and returns 1, the next stores and
        // returns 2.
        int count = prefs(context).getInt("deeplink_test_count", 0) + 1;
        putInt(context, "deeplink_test_count", count);
        return count;
    }

    /** The keyboard app the deep link paired this theme with. */
    public static String getPairedKeyboardShortName(Context context) {
        return prefs(context).getString("deeplink_keyboard_app", "");
    }

    /** The kind of ad the user came from (the deep link's first button), or "organic". */
    public static String getUserType(Context context) {
        // A null default and an empty value both fall back to "organic"; for example, a stored
        // "banner" is returned as is.
        String firstButton = prefs(context).getString("deeplink_first_button", null);
        return firstButton == null || firstButton.isEmpty() ? "organic" : firstButton;
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    public static void incrementLaunchCount(Context context) {
        // Reads the current value, then writes it plus one, so the first launch stores 1.
        putInt(context, "launch_count", getLaunchCount(context) + 1);
    }

    public static boolean isSetKeyboardClicked(Context context) {
        return prefs(context).getBoolean("set_keyboard_clicked", false);
    }

    /**
     * The clicked setters take no value; each flag is one-way, and no method here puts it back to
     * false.
     */
    public static void setSetKeyboardClicked(Context context) {
        putBoolean(context, "set_keyboard_clicked", true);
    }

    public static boolean isSetWallpaperClicked(Context context) {
        return prefs(context).getBoolean("set_wallpaper_clicked", false);
    }

    public static void setSetWallpaperClicked(Context context) {
        putBoolean(context, "set_wallpaper_clicked", true);
    }

    public static boolean isGetKeyboardClicked(Context context) {
        return prefs(context).getBoolean("get_keyboard_clicked", false);
    }

    public static void setGetKeyboardClicked(Context context) {
        putBoolean(context, "get_keyboard_clicked", true);
    }

    public static boolean isApplyWallpaperClicked(Context context) {
        return prefs(context).getBoolean("apply_wallpaper_clicked", false);
    }

    public static void setApplyWallpaperClicked(Context context) {
        putBoolean(context, "apply_wallpaper_clicked", true);
    }

    public static boolean isApplyLiveWallpaperClicked(Context context) {
        return prefs(context).getBoolean("apply_live_wallpaper_clicked", false);
    }

    public static void setApplyLiveWallpaperClicked(Context context) {
        putBoolean(context, "apply_live_wallpaper_clicked", true);
    }

    /**
     * Returns an empty string until a wallpaper short name has been stored.
     */
    public static String getSelectedWallpaper(Context context) {
        return prefs(context).getString("selected_wallpaper", "");
    }

    public static void setSelectedWallpaper(Context context, String shortName) {
        putString(context, "selected_wallpaper", shortName);
    }

    /** Nothing in the app sets this flag. */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }

    public static String getBestThemeTitle(Context context) {
        // Comes from a string resource rather than from the preferences file, so it follows the
        // device locale and cannot be changed at run time.
        return context.getString(R.string.best_theme_title);
    }

    public static void setHomeShown(Context context, boolean shown) {
        // Unlike the click flags, this flag can be set back to false.
        putBoolean(context, "home_shown", shown);
    }

    public static void setInterstitialCount(Context context, int count) {
        // The view counters are stored exactly as given: the caller computes the new value, and no
        // getter in this class reads them.
        putInt(context, "interstitial_count", count);
    }

    public static void setWallpaperViewCount(Context context, int count) {
        putInt(context, "wallpaper_view_count", count);
    }

    public static void setKeyboardViewCount(Context context, int count) {
        putInt(context, "keyboard_view_count", count);
    }

    public static void setThemeViewCount(Context context, int count) {
        putInt(context, "theme_view_count", count);
    }

    public static void setRewardViewCount(Context context, int count) {
        putInt(context, "reward_view_count", count);
    }

    public static void setCurrentScreen(Context context, String screen) {
        // Both screen names are plain overwrites; nothing here copies the current screen into the
        // previous one, so callers set each one.
        putString(context, "current_screen", screen);
    }

    public static void setPreviousScreen(Context context, String screen) {
        putString(context, "previous_screen", screen);
    }
}
