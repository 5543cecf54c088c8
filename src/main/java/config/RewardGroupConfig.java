package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the reward views are shown. Remote config key reward_group_enabled.
 */
public final class RewardGroupConfig {
    public final boolean enabled;

    private RewardGroupConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static RewardGroupConfig get() {
        return new RewardGroupConfig(FirebaseRemoteConfig.getInstance().getBoolean("reward_group_enabled"));
    }
}
