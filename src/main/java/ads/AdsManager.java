package ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The app's ads, one manager per process: initialisation, the startup interstitial and the home
 * screen's native ad. Ad unit ids are settings in resources.
 */
public final class AdsManager {
    private static AdsManager instance;
    private final Context context;
    private final NativeAds nativeAds = new NativeAds();
    private boolean initialized;
    private NativeAd interstitial;

    private AdsManager(Context context) {
        this.context = context;
    }

    public static synchronized AdsManager get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AdsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void initialize() {
        MobileAds.initialize(context);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void loadInterstitial() {
        load(R.string.ad_unit_interstitial, ad -> interstitial = ad);
    }

    /** The loaded interstitial, or null. */
    public NativeAd getInterstitial() {
        return interstitial;
    }

    public void onInterstitialShown() {
        interstitial = null;
    }

    public NativeAds nativeAds() {
        return nativeAds;
    }

    private void load(int adUnitRes, NativeAd.OnNativeAdLoadedListener listener) {
        new AdLoader.Builder(context, context.getString(adUnitRes))
                .forNativeAd(listener)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * The home screen's native ad: the latest result, and how often the current ad was shown.
     */
    public final class NativeAds {
        private final BehaviorSubject<AdResult> results = BehaviorSubject.create();
        private int shownCount;

        /** Starts the first load on the first call. */
        public Observable<AdResult> observe() {
            if (!results.hasValue()) {
                reload();
            }
            return results;
        }

        public void reload() {
            shownCount = 0;
            results.onNext(AdResult.PENDING);
            load(R.string.ad_unit_native_home, ad -> results.onNext(new AdmobNativeResult(ad)));
        }

        public int getShownCount() {
            return shownCount;
        }

        void onShown() {
            shownCount++;
        }
    }
}
