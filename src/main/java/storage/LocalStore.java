/*
 * Keeps arbitrary string values in the local_store preferences file. getString returns an empty
 * string for a key that was never stored.
 */
package storage;

import android.content.Context;

/**
 * Plain values kept on the device.
 */
public final class LocalStore {
    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("local_store", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences("local_store", Context.MODE_PRIVATE).getString(key, "");
    }
}
