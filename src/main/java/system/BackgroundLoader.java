package system;

import android.content.Context;

import ads.AdsManager;
import io.reactivex.disposables.Disposable;

/**
 * Preloads Main's native ad in the background until cancelled.
 */
public class BackgroundLoader {
    private final Disposable preload;

    public BackgroundLoader(Context context) {
        preload = AdsManager.get(context).nativeAds().observe().subscribe(result -> { }, error -> { });
    }

    public void cancel() {
        preload.dispose();
    }
}
