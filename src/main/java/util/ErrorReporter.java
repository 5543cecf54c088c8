/*
 * Forwards to Crashlytics: log adds a tag-prefixed breadcrumb that goes with later reports, and
 * report records a non-fatal exception.
 */
package util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends errors and breadcrumbs to crash reporting.
 */
public final class ErrorReporter {
    public static void log(String tag, String message) {
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    public static void report(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
