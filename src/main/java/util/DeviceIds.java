/*
 * Returns a random UUID string saved in the device_ids preferences, creating and storing it on the
 * first call.
 */
package util;

import android.content.SharedPreferences;

import java.util.UUID;

import app.App;

/**
 * The user's id: random, made once per install.
 */
public final class DeviceIds {
    /**
     * synchronized stops two threads from each generating and storing a different id on first use.
     */
    public static synchronized String getUserId() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = App.context().getSharedPreferences("device_ids", 0);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
