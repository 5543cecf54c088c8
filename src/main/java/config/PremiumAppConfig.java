package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the best theme button offers the premium keyboard in a dialog first. Remote config key premium_app_show_dialog.
 */
public final class PremiumAppConfig {
    public final boolean showDialog;

    private PremiumAppConfig(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public static PremiumAppConfig get() {
        return new PremiumAppConfig(FirebaseRemoteConfig.getInstance().getBoolean("premium_app_show_dialog"));
    }
}
