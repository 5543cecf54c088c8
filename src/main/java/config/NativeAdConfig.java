/*
 * Reads four booleans from Firebase Remote Config on each get() call and fixes them in final
 * fields, so a caller keeps the values it read even if the config changes later.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The home screen's bottom ad, from remote config.
 */
public final class NativeAdConfig {
    public final boolean bottomAdDisabled;
    public final boolean adsDisabled;
    public final boolean bannerEnabled;
    public final boolean nativeEnabled;

    private NativeAdConfig(FirebaseRemoteConfig remoteConfig) {
        // Remote Config returns false for a key with no value, so an unset key leaves that option
        // off.
        bottomAdDisabled = remoteConfig.getBoolean("bottom_ad_disabled");
        adsDisabled = remoteConfig.getBoolean("ads_disabled");
        bannerEnabled = remoteConfig.getBoolean("bottom_banner_enabled");
        nativeEnabled = remoteConfig.getBoolean("bottom_native_enabled");
    }

    public static NativeAdConfig get() {
        return new NativeAdConfig(FirebaseRemoteConfig.getInstance());
    }
}
