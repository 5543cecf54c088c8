package ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Ad limits from remote config.
 */
public final class AdLimits {
    /** Launches after which screens open without an interstitial. */
    public static long launchLimit() {
        return FirebaseRemoteConfig.getInstance().getLong("ads_launch_limit");
    }

    public static long nativeRefreshDelay() {
        return FirebaseRemoteConfig.getInstance().getLong("native_refresh_delay_ms");
    }

    public static long nativeRefreshMinCount() {
        return FirebaseRemoteConfig.getInstance().getLong("native_refresh_min_count");
    }
}
