/*
 * Robolectric tests that start Main through the MainTestBase helpers and check the home screen's
 * native ad slot, the bottom slot, the ad-free case and the startup interstitial. Remote config
 * JSON set before launch drives each case. The main looper is advanced by hand with idleFor or
 * idleUntil to reach time-dependent states. Results are read from view visibility, the ad
 * subject's observers and value, and the activities started for a result.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import ads.AdmobNativeResult;
import ads.AdsManager;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import prefs.AppPrefs;

/**
 * The home screen's native ad, the bottom ad slot and the startup ad.
 */
public class AdsTest extends MainTestBase {
    private static ViewGroup nativeSlot(Main main) {
        // The native ad is added as a child of this container, so the tests compare child views to
        // tell a reload from the same ad.
        return main.findViewById(R.id.main_native_ad_button);
    }

    @Test
    public void nativeAdIsPreloadedWhileMainIsVisibleUntilOnStop() {
        // Stops at the terms dialog, before acceptance, so the home screen is not shown yet.
        ActivityController<Main> controller = launch(launcher());
        idleUntil(() -> termsDialog() != null);
        // The casts assume the observable is a BehaviorSubject; hasObservers then tells whether a
        // preload subscription is active, and getValue whether a loaded ad is already held.
        Subject<?> ads = (Subject<?>) AdsManager.get(controller.get()).nativeAds().observe();
        assertTrue(ads.hasObservers());
        assertTrue(((BehaviorSubject<?>) ads).getValue() instanceof AdmobNativeResult);
        // The ad is preloaded but not displayed, so the slot stays GONE until home is reached.
        assertEquals(View.GONE, nativeSlot(controller.get()).getVisibility());
        controller.pause().stop();
        // Stopping the activity must dispose of the preload and leave no observers.
        assertFalse(ads.hasObservers());
    }

    @Test
    public void nativeAdShowsOnTheHomeScreen() {
        Main main = startToHome(launcher()).get();
        assertEquals(View.VISIBLE, nativeSlot(main).getVisibility());
        // Checks the headline text of the ad bound into the slot.
        assertEquals("Test ad native-home", ((TextView) nativeSlot(main).findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void nativeAdReloadsAfterTheDelayOnlyWhenShownOftenEnoughAndNotWhilePaused() throws Exception {
        // With a 1000 ms delay and a minimum count of 1, idling for 1500 ms passes one delay while
        // the single showing already meets the minimum, so a reload is expected.
        remoteConfig("{\"native_refresh_delay_ms\": 1000, \"native_refresh_min_count\": 1}");
        ActivityController<Main> controller = startToHome(launcher());
        View shown = nativeSlot(controller.get()).getChildAt(0);
        // Advances the main looper clock by 1500 ms and runs every task due by then, including the
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View reloaded = nativeSlot(controller.get()).getChildAt(0);
        // A different child view means the slot was rebuilt with a new ad.
        assertNotSame(shown, reloaded);
        // While paused, another 1500 ms must not replace the child.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertSame(reloaded, nativeSlot(controller.get()).getChildAt(0));

        // One showing never reaches a minimum of 99, so the same child must remain after the
        // delay.
        remoteConfig("{\"native_refresh_delay_ms\": 1000, \"native_refresh_min_count\": 99}");
        Main main = startToHome(launcher()).get();
        shown = nativeSlot(main).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertSame(shown, nativeSlot(main).getChildAt(0));
    }

    @Test
    public void bottomSlotFollowsNativeAdConfig() throws Exception {
        Main main = startToHome(launcher()).get();
        // INVISIBLE keeps the bottom slot's layout space while ads are on.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_native_bottom).getVisibility());

        // With ads_disabled set, the bottom slot is GONE and takes no space.
        remoteConfig("{\"ads_disabled\": true}");
        main = startToHome(launcher()).get();
        assertEquals(View.GONE, main.findViewById(R.id.main_native_bottom).getVisibility());
    }

    @Test
    public void adFreeUserGetsAnEmptyInvisibleSlot() {
        // Writes the flag straight into app_prefs, where AppPrefs.isAdFree reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit().putBoolean("ad_free", true).apply();
        Main main = startToHome(launcher()).get();
        assertEquals(View.INVISIBLE, nativeSlot(main).getVisibility());
        // No ad view is added at all; the slot is not merely hidden.
        assertEquals(0, nativeSlot(main).getChildCount());
    }

    private static Intent startupInterstitial(Main main) {
        // Takes the next activity started for a result from the shadow and consumes it, so a
        // second call returns a later one or null.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 100 marks the startup interstitial; any other started activity yields null.
        return started != null && started.requestCode == 100 ? started.intent : null;
    }

    @Test
    public void startupInterstitialShowsAfterTheSplashAndHomeFollowsOnce() throws Exception {
        remoteConfig("{\"startup_ad_enabled\": true}");
        ActivityController<Main> controller = launchAndAccept(launcher());
        Main main = controller.get();
        Intent[] interstitial = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        idleUntil(() -> (interstitial[0] = startupInterstitial(main)) != null);
        assertEquals(InterstitialAdActivity.class.getName(), interstitial[0].getComponent().getClassName());
        // Home must not be shown while the interstitial is open.
        assertFalse(homeShown(main));

        // Pausing and resuming around receiveResult mimics returning from the ad activity, which
        // delivers the result to Main.
        controller.pause();
        shadowOf(main).receiveResult(interstitial[0], Activity.RESULT_OK, null);
        controller.resume();
        waitForHome(controller);
        // A launch count of 1 shows the home setup ran exactly once after the ad returned.
        assertEquals(1, AppPrefs.getLaunchCount(main));
    }

    @Test
    public void noStartupAdWithTheSkipExtra() throws Exception {
        remoteConfig("{\"startup_ad_enabled\": true}");
        // The skip extra bypasses the startup ad, so no interstitial is loaded and home appears
        // directly.
        Main main = startToHome(launcher().putExtra("extra_skip_startup_ad", true)).get();
        assertTrue(homeShown(main));
        assertNull(AdsManager.get(main).getInterstitial());
    }

    @Test
    public void startupAdWaitsForResumeWhenPaused() throws Exception {
        remoteConfig("{\"startup_ad_enabled\": true}");
        ActivityController<Main> controller = launchAndAccept(launcher());
        Main main = controller.get();
        controller.pause();
        // Waits for the splash to show 100% and then idles one more second, so the ad would
        // already have started had pausing not held it back.
        idleUntil(() -> main.findViewById(R.id.main_splash_progress_text) != null
                && "100%".equals(((TextView) main.findViewById(R.id.main_splash_progress_text)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(startupInterstitial(main));

        controller.resume();
        // Resuming alone starts the interstitial at once, with no further idling.
        assertEquals(InterstitialAdActivity.class.getName(), startupInterstitial(main).getComponent().getClassName());
    }
}
