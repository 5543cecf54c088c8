package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether a startup ad is shown after the splash. Remote config key startup_ad_enabled.
 */
public final class StartupAdConfig {
    public final boolean enabled;

    private StartupAdConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static StartupAdConfig get() {
        return new StartupAdConfig(FirebaseRemoteConfig.getInstance().getBoolean("startup_ad_enabled"));
    }
}
