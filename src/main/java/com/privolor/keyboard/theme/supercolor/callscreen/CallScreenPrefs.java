/*
 * Stores the call screen's on/off flags as booleans in the private "call_screen" preferences file,
 * and most getters have a setter on the same key. Every write goes through put, which uses apply,
 * so a read right after a set in the same process sees the new value from memory while the disk
 * write finishes later.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The call screen's settings.
 */
public final class CallScreenPrefs {
    /**
     * Fetched on each call; Android caches the preferences instance per name, so repeated lookups
     * are cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("call_screen", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The overlay permission is asked for until this is cleared. */
    public static boolean shouldRequestOverlay(Context context) {
        // Defaults to true, so a fresh install asks for the overlay permission until
        // setRequestOverlay(false) is stored.
        return prefs(context).getBoolean("request_overlay", true);
    }

    public static void setRequestOverlay(Context context, boolean request) {
        put(context, "request_overlay", request);
    }

    /** The call screen of the config's paired call-screen app. */
    public static void enablePaired(Context context) {
        put(context, "paired", true);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        put(context, "enabled", enabled);
    }

    /** This app's caller animation is the one shown on calls. */
    public static boolean isActive(Context context) {
        // This flag is separate from the enabled flag, and PhoneCallService needs both of them
        // true before it shows the screen.
        return prefs(context).getBoolean("caller_active", false);
    }

    public static void setCallerActive(Context context, boolean active) {
        put(context, "caller_active", active);
    }

    public static boolean isFirstSetupComplete(Context context) {
        return prefs(context).getBoolean("first_setup_complete", false);
    }

    public static void setFirstSetupComplete(Context context, boolean complete) {
        put(context, "first_setup_complete", complete);
    }
}
