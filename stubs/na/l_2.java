// Stand-in for an obfuscated analytics tracker library: a tracker. e(Map) sends a hit, written to
// Logcat (tag GaTracker); d, b and c are tracker options.
package na;

import android.util.Log;

import java.util.Map;

public class l_2 {
    private final String trackingId;

    l_2(String trackingId) {
        this.trackingId = trackingId;
    }

    public void e(Map<String, String> hit) {
        Log.i("GaTracker", trackingId + " hit " + hit);
    }

    public void d(boolean enabled) {
        Log.i("GaTracker", trackingId + " option d=" + enabled);
    }

    public void b(boolean enabled) {
        Log.i("GaTracker", trackingId + " option b=" + enabled);
    }

    public void c(boolean enabled) {
        Log.i("GaTracker", trackingId + " option c=" + enabled);
    }
}
