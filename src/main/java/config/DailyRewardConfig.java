package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the daily reward button replaces the more themes button. Remote config key daily_reward_enabled.
 */
public final class DailyRewardConfig {
    public final boolean enabled;

    private DailyRewardConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static DailyRewardConfig get() {
        return new DailyRewardConfig(FirebaseRemoteConfig.getInstance().getBoolean("daily_reward_enabled"));
    }
}
