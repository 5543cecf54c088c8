package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the ad logo of the best theme button is hidden. Remote config key best_theme_ad_logo_hidden.
 */
public final class BestThemeAdLogoConfig {
    public final boolean hidden;

    private BestThemeAdLogoConfig(boolean hidden) {
        this.hidden = hidden;
    }

    public static BestThemeAdLogoConfig get() {
        return new BestThemeAdLogoConfig(FirebaseRemoteConfig.getInstance().getBoolean("best_theme_ad_logo_hidden"));
    }
}
