/*
 * A finished, error-free result that holds the AdMob native ad and answers true to isAdmob.
 */
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A native ad AdMob filled.
 */
public class AdmobNativeResult extends AdResult {
    public final NativeAd nativeAd;

    public AdmobNativeResult(NativeAd nativeAd) {
        super(false, false);
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isAdmob() {
        return true;
    }
}
