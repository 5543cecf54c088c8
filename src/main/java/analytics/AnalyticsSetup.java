/*
 * Turns Firebase Analytics collection on or off from the consent that ConsentHelper reports; init
 * must run again after the consent changes for the new choice to take effect.
 */
package analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import util.ConsentHelper;

/**
 * Turns analytics collection on only with the user's consent.
 */
public final class AnalyticsSetup {
    public static void init(Context context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isEnabled(context));
    }

    public static boolean isEnabled(Context context) {
        return ConsentHelper.isAnalyticsAllowed(context);
    }
}
