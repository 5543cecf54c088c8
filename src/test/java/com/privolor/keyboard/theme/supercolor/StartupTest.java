/*
 * Each test launches Main through MainTestBase against the content server's copy of stubs/data,
 * sometimes after editing that copy, the remote config template or the network state first. It
 * then reads what Main did from the shared preferences, ConsentHelper, the Logcat lines the
 * analytics stubs write, and which views are shown. The start runs in this order: region lookup,
 * then either the terms dialog or CCPA handling, then the remote config, splash progress and home
 * screen.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import util.ConsentHelper;
import util.DeviceIds;

/**
 * Main's start: region lookup, consent, remote config, splash and home screen.
 */
public class StartupTest extends MainTestBase {
    /**
     * The application context, through which ConsentHelper and the preference checks read what
     * Main stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallOutsideCaliforniaAsksConsentThenShowsTheHomeScreen() {
        // Plain launch rather than startToHome, so the state before the terms are accepted can be
        // checked.
        ActivityController<Main> controller = launch(launcher());
        Main main = controller.get();
        idleUntil(() -> termsDialog() != null);
        // The analytics stub logs each event as "logEvent name params", so these lines show the
        // region lookup ran and found CCPA not applying.
        assertTrue(logs("FirebaseAnalytics").contains("logEvent ccpa_started"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent ccpa_success_not_required"));
        assertTrue(ConsentHelper.isConsentRequired(context));
        assertFalse(ConsentHelper.isConsentDone(context));

        // button1 is the dialog's positive button, the one termsDialog requires to read Accept.
        termsDialog().findViewById(android.R.id.button1).performClick();
        idleUntil(() -> main.findViewById(R.id.loadingScreen) != null);
        assertTrue(ConsentHelper.isConsentDone(context));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingScreen).getVisibility());
        // waitForHome also leaves any screen Main opens on the way and restarts Main, as a user
        // returning would.
        waitForHome(controller);

        // The splash progress ran to its end; compare the offline test, where it never starts.
        assertEquals("100%", ((TextView) main.findViewById(R.id.main_splash_progress_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_best_live_wallpaper).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_keyboard_theme).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.set_keyboard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_loading_overlay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        // The config of the content server reached Main
        assertEquals("https://cdn.example.test/", context.getSharedPreferences("cdn_prefs", 0).getString("cdn", null));
        assertEquals("https://res.example.test/", context.getSharedPreferences("cdn_prefs", 0).getString("res_cdn", null));
        assertTrue(context.getSharedPreferences("call_screen", 0).getBoolean("paired", false));
        assertTrue(main.hasLiveWallpaper);
        // Not listed in dev_team_user_ids, no consent yet when analytics started
        assertFalse(logs("FirebaseCrashlytics").contains("setUserId"));
        assertNull(Main.gaTracker);
    }

    @Test
    public void californiaGoesHomeWithoutTermsOrRecordedConsentAndLooksUpAgain() throws Exception {
        // The mixed case still counts as California, as the assertions below expect.
        Files.writeString(new File(data, "geo.json").toPath(), "{\"regionName\": \"CaliFornia\"}");
        // Two launches show that the region is looked up again and that no consent is recorded
        // between them; clearing the log keeps each round's checks to its own launch.
        for (int launch = 0; launch < 2; launch++) {
            ShadowLog.clear();
            ActivityController<Main> controller = launch(launcher());
            waitForHome(controller);
            assertTrue(homeShown(controller.get()));
            assertNull(termsDialog());
            assertTrue(logs("FirebaseAnalytics").contains("logEvent ccpa_started"));
            assertTrue(logs("FirebaseAnalytics").contains("logEvent ccpa_success_required"));
            assertTrue(ConsentHelper.isCcpa(context));
            assertFalse(ConsentHelper.isConsentDone(context));
            assertNull(Main.gaTracker);
        }
    }

    @Test
    public void geoServerDownRunsTheRegularConsentCheck() {
        // Without geo.json the lookup fails, which is logged as ccpa_error and falls back to the
        // terms dialog.
        new File(data, "geo.json").delete();
        launch(launcher());
        idleUntil(() -> termsDialog() != null);
        assertTrue(logs("FirebaseAnalytics").contains("logEvent ccpa_error"));
        assertTrue(ConsentHelper.isConsentRequired(context));
    }

    @Test
    public void offlineShowsTheHomeScreenWithoutWaiting() {
        // A null active network makes Main treat the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Main main = startToHome(launcher()).get();
        assertTrue(homeShown(main));
        // An empty progress text means the splash progress never ran before home showed.
        assertEquals("", ((TextView) main.findViewById(R.id.main_splash_progress_text)).getText().toString());
    }

    @Test
    public void remoteValuesShapeTheHomeScreen() throws Exception {
        // The template must be written before launch, since the fetch at startup activates it.
        remoteConfig("{\"daily_reward_enabled\": true, \"best_theme_button_hidden\": true,"
                + " \"best_theme_ad_logo_hidden\": true, \"main_clicks_disabled\": true}");
        Main main = startToHome(launcher()).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_btn_daily_reward).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.more_themes).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_slot3_ad_logo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.best_theme_parent).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.best_theme_ad_logo).getVisibility());

        // performClick returns false when no click listener is set, so main_clicks_disabled left
        // the button inert.
        assertFalse(main.findViewById(R.id.set_wallpaper).performClick());
        // Other home buttons still respond: rate_theme opens its dialog.
        main.findViewById(R.id.rate_theme).performClick();
        assertEquals(main.getString(R.string.ifyoulike), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void developerIdReachesCrashlytics() throws Exception {
        // The value is a string holding a JSON array; for an id abc the template reads
        // {"dev_team_user_ids": "[\"abc\"]"}.
        remoteConfig("{\"dev_team_user_ids\": \"[\\\"" + DeviceIds.getUserId() + "\\\"]\"}");
        Main main = startToHome(launcher()).get();
        assertTrue(logs("FirebaseCrashlytics").contains("setUserId " + DeviceIds.getUserId()));
        // The drawer's fourth menu item is visible for a listed developer.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(3).isVisible());
    }

    @Test
    public void analyticsTrackerStartsOnlyWithConsent() {
        // Consent is given during this first launch, after the tracker would have started, so the
        // event goes nowhere.
        startToHome(launcher());
        Main.sendGaEvent("button_click", "set_wallpaper", "label");
        assertEquals("", logs("GaTracker"));

        // The second launch finds the consent stored by the first and creates the static tracker.
        startToHome(launcher());
        assertNotNull(Main.gaTracker);
        Main.sendGaEvent("button_click", "set_wallpaper", "label");
        assertTrue(logs("GaTracker").contains("action=set_wallpaper"));
    }
}
