/*
 * Keeps the consent flags (CCPA, consent done, consent required, test device) as booleans in the
 * consent preferences, each false until set. Developer status is decided from a JSON array of user
 * ids held in remote config. Each static member opens the preferences on every call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * The user's consent state and who the user is: CCPA region, consent, developer, test device.
 */
public class ConsentHelper {
    /**
     * The constructor keeps nothing and ignores its context.
     */
    public ConsentHelper(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static boolean isCcpa(Context context) {
        return prefs(context).getBoolean("ccpa", false);
    }

    public static void setCcpa(Context context, boolean ccpa) {
        prefs(context).edit().putBoolean("ccpa", ccpa).apply();
    }

    public static boolean isConsentDone(Context context) {
        return prefs(context).getBoolean("consent_done", false);
    }

    public static void setConsentDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("consent_done", done).apply();
    }

    public static boolean isConsentRequired(Context context) {
        return prefs(context).getBoolean("consent_required", false);
    }

    public static void setConsentRequired(Context context, boolean required) {
        prefs(context).edit().putBoolean("consent_required", required).apply();
    }

    /** Analytics run only once the user has given consent. */
    public static boolean isAnalyticsAllowed(Context context) {
        // True exactly when consent_done is set; neither the CCPA flag nor the required flag is
        // consulted.
        return isConsentDone(context);
    }

    /** The user id is listed in the remote dev_team_user_ids. */
    public static boolean isDeveloper(Context context) {
        // Parses the remote value as a JSON string array, and a null parse result counts as not a
        // developer.
        String[] ids = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("dev_team_user_ids"), String[].class);
        // Compares against this install's random id, which DeviceIds creates and stores on its
        // first call.
        return ids != null && Arrays.asList(ids).contains(DeviceIds.getUserId());
    }

    public static boolean isTestDevice(Context context) {
        return prefs(context).getBoolean("test_device", false);
    }

    public static void setTestDevice(Context context, boolean testDevice) {
        prefs(context).edit().putBoolean("test_device", testDevice).apply();
    }
}
