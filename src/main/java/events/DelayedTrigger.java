/*
 * Keeps a one-shot, delayed flag per caller key in the delayed_triggers preferences, so it
 * survives restarts. The constructor stamps the first-seen time, isDue compares the elapsed time
 * with delayMs, and markDone switches the trigger off for good.
 */
package events;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Due once delayMs has passed since it was first seen, until it is marked done.
 */
public class DelayedTrigger {
    private final SharedPreferences prefs;
    private final String key;
    private final long delayMs;

    public DelayedTrigger(Context context, String key, long delayMs) {
        this.prefs = context.getSharedPreferences("delayed_triggers", Context.MODE_PRIVATE);
        this.key = key;
        this.delayMs = delayMs;
        // Only the first construction for a key stores a time and later ones keep it, so with a
        // delay of 86400000 ms the trigger is due one day after that first construction.
        if (!prefs.contains(key + "_first_seen")) {
            prefs.edit().putLong(key + "_first_seen", System.currentTimeMillis()).apply();
        }
    }

    public boolean isDue() {
        // The done flag wins over elapsed time. A missing first-seen time falls back to 0, which
        // makes the trigger due at once.
        return !prefs.getBoolean(key + "_done", false)
                && System.currentTimeMillis() - prefs.getLong(key + "_first_seen", 0L) >= delayMs;
    }

    public void markDone() {
        prefs.edit().putBoolean(key + "_done", true).apply();
    }
}
