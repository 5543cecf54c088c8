package ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the app may ask for the draw-over-apps permission.
 */
public final class DrawPermissionConfig {
    public final boolean disabled;

    private DrawPermissionConfig(boolean disabled) {
        this.disabled = disabled;
    }

    public static DrawPermissionConfig get() {
        return new DrawPermissionConfig(FirebaseRemoteConfig.getInstance().getBoolean("draw_permission_disabled"));
    }
}
