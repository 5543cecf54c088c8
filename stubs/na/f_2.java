// Stand-in for an obfuscated analytics tracker library: i(context) hands the instance, k(id) a new
// tracker.
package na;

import android.content.Context;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    public static f_2 i(Context context) {
        return INSTANCE;
    }

    public l_2 k(String trackingId) {
        return new l_2(trackingId);
    }
}
