/*
 * Sends named events to Firebase Analytics with an empty parameter bundle; logRewardOpened is a
 * shortcut for the Reward_Opened event.
 */
package app;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app's plain events to analytics.
 */
public class EventLogger {
    private final FirebaseAnalytics analytics;

    public EventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name) {
        analytics.logEvent(name, new Bundle());
    }

    public void logRewardOpened() {
        logEvent("Reward_Opened");
    }
}
