// Stand-in for an obfuscated analytics call: e(event, params) writes the event to Logcat.
package c7;

import android.util.Log;

import java.util.Map;

public class a_2 {
    public static void e(String event, Map params) {
        Log.i("c7", event + " " + params);
    }
}
