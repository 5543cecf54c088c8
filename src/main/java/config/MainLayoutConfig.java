package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * The home screen's layout: whether its menu buttons take clicks (remote config key
 * main_clicks_disabled) and the splash layout.
 */
public final class MainLayoutConfig {
    public final boolean clicksDisabled;
    public final int splashLayout = R.layout.main_splash;

    private MainLayoutConfig(boolean clicksDisabled) {
        this.clicksDisabled = clicksDisabled;
    }

    public static MainLayoutConfig get() {
        return new MainLayoutConfig(FirebaseRemoteConfig.getInstance().getBoolean("main_clicks_disabled"));
    }
}
