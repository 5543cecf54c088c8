/*
 * Holds package names and Play Store URLs; each URL is a package name appended to the store
 * details prefix.
 */
package util;

/**
 * Package names and store links of the companion apps.
 */
public final class Links {
    public static final String WAVE_KEYBOARD_PACKAGE = "com.privolor.keyboard.wave";
    public static final String WAVE_KEYBOARD_ALT_PACKAGE = "com.privolor.keyboard.wave.lite";
    public static final String WAVE_LIVE_WALLPAPER_PACKAGE = "com.privolor.livewallpaper";
    public static final String STORE_DETAILS_PREFIX = "https://play.google.com/store/apps/details?id=";
    /**
     * Gives the details page of the main keyboard package; the lite package has no store URL here.
     */
    public static final String WAVE_KEYBOARD_STORE_URL = STORE_DETAILS_PREFIX + WAVE_KEYBOARD_PACKAGE;
    public static final String WAVE_LIVE_WALLPAPER_STORE_URL = STORE_DETAILS_PREFIX + WAVE_LIVE_WALLPAPER_PACKAGE;
}
