package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether back on the home screen reminds of the steps not done yet. Remote config key exit_reminder_enabled.
 */
public final class ExitReminderConfig {
    public final boolean enabled;

    private ExitReminderConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static ExitReminderConfig get() {
        return new ExitReminderConfig(FirebaseRemoteConfig.getInstance().getBoolean("exit_reminder_enabled"));
    }
}
