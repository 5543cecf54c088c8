// Stand-in for the AdMob SDK entry point: an ad service, not rebuilt here. initialize() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize");
    }
}
