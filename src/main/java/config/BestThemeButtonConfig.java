package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the best theme button is hidden. Remote config key best_theme_button_hidden.
 */
public final class BestThemeButtonConfig {
    public final boolean hidden;

    private BestThemeButtonConfig(boolean hidden) {
        this.hidden = hidden;
    }

    public static BestThemeButtonConfig get() {
        return new BestThemeButtonConfig(FirebaseRemoteConfig.getInstance().getBoolean("best_theme_button_hidden"));
    }
}
