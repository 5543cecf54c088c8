package app;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * User properties attached to crash reports.
 */
public final class UserProperties {
    public static void set(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
