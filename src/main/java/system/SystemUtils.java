/*
 * Groups static helpers for moving an Observable's subscription onto the RxJava io scheduler,
 * checking the draw-over-other-apps permission and showing a long toast about granting it.
 */
package system;

import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Threads and system permissions.
 */
public final class SystemUtils {
    public static <T> Observable<T> applyIoScheduler(Observable<T> observable) {
        // subscribeOn only moves where the source runs; results arrive on that io thread unless
        // the caller adds observeOn.
        return observable.subscribeOn(Schedulers.io());
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Tells which switch of the settings screen to turn on. */
    public static void showOverlayHint(Context context) {
        Toast.makeText(context, R.string.overlay_hint, Toast.LENGTH_LONG).show();
    }
}
