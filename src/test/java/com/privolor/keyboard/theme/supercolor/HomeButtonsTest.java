/*
 * Checks Main's home buttons. Each click is followed by nextStarted to see which activity Main
 * launched. open then builds that activity from the intent with Robolectric, so its content_list
 * can be read and tapped. Content is served from JSON files under data, which tests delete or
 * overwrite to cover loading, failed and empty fetches. Clicks on the same home screen are spaced
 * more than two seconds apart with Thread.sleep, because a second click within two seconds is
 * dropped.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ads.AdsManager;
import app.AppInfo;
import app.ContentCache;
import prefs.AppPrefs;
import storage.LocalStore;
import util.Links;

/**
 * The home screen's buttons: the content they fetch, the screens they open and what those do.
 */
public class HomeButtonsTest extends MainTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Main home() {
        return startToHome(launcher()).get();
    }

    private static <T extends AppCompatActivity> T open(Class<T> screen, Intent intent) {
        // Checks that the intent names the expected class before building it. setup brings the
        // activity up to resumed and visible.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(AppCompatActivity screen) {
        return screen.findViewById(R.id.content_list);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void setWallpaperFetchesOpensTheWallpapersAndATapSelectsOne() throws Exception {
        File wallpapers = new File(data, "wallpapers.json");
        // Keeps the served JSON, deletes the file so Main reaches home without it, then writes it
        // back. The click must therefore fetch it behind a loading dialog.
        String served = Files.readString(wallpapers.toPath());
        wallpapers.delete();
        Main main = home();
        Files.writeString(wallpapers.toPath(), served);

        main.findViewById(R.id.set_wallpaper).performClick();
        Dialog loading = shownDialog();
        assertEquals(main.getString(R.string.fetch_wallpapers_loading_dialog_message), text(loading, android.R.id.message));
        // Once the loading dialog is gone, the fetch has finished and WallpaperActivity has been
        // started.
        idleUntil(() -> !loading.isShowing());
        Intent intent = nextStarted(main);
        assertTrue(AppPrefs.isSetWallpaperClicked(context));
        // Sleeping past two seconds gets the second click past the drop window, and it opens
        // WallpaperActivity too.
        Thread.sleep(2100);
        main.findViewById(R.id.set_wallpaper).performClick();
        assertEquals(WallpaperActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        ListView list = list(open(WallpaperActivity.class, intent));
        // The served list has two entries. performItemClick takes a view, a position and an id, so
        // tapping position 1 selects brass_clock in both AppPrefs and LocalStore.
        assertEquals(2, list.getCount());
        assertEquals("Golden Gears", list.getItemAtPosition(0).toString());
        list.performItemClick(null, 1, 1);
        assertEquals("brass_clock", AppPrefs.getSelectedWallpaper(context));
        assertEquals("brass_clock", LocalStore.getString(context, "wallpaper_shortname"));
    }

    @Test
    public void liveWallpaperListsTheBestOnesAndATapOpensTheApp() {
        Main main = home();
        // With the live wallpaper app installed, tapping a best wallpaper starts that app with its
        // shortName, here spinning_cogs.
        installApp(Links.WAVE_LIVE_WALLPAPER_PACKAGE);
        main.findViewById(R.id.set_best_live_wallpaper).performClick();
        Intent intent = nextStarted(main);
        // The button sets the best-wallpapers extra, and the screen it opens lists Golden Waves
        // first.
        assertTrue(intent.getBooleanExtra("extra_show_best_wallpapers", false));

        WallpaperActivity screen = open(WallpaperActivity.class, intent);
        assertEquals("Golden Waves", list(screen).getItemAtPosition(0).toString());
        list(screen).performItemClick(null, 1, 1);
        Intent app = shadowOf(screen).getNextStartedActivity();
        assertEquals(Links.WAVE_LIVE_WALLPAPER_PACKAGE, app.getComponent().getPackageName());
        assertEquals("spinning_cogs", app.getStringExtra("shortName"));
    }

    @Test
    public void keyboardThemeListsTheKeyboardsAndATapOpensTheStore() {
        Main main = home();
        main.findViewById(R.id.set_keyboard_theme).performClick();
        Intent intent = nextStarted(main);
        // The click sets the keyboard carousel extra and records the set-keyboard step.
        assertTrue(intent.getBooleanExtra("extra_use_kb_Carousel_content", false));
        assertTrue(AppPrefs.isSetKeyboardClicked(context));

        MoreThemesActivity screen = open(MoreThemesActivity.class, intent);
        assertEquals("Golden Mechanism", list(screen).getItemAtPosition(0).toString());
        list(screen).performItemClick(null, 0, 0);
        // Tapping Golden Mechanism opens its market details page with a referrer of utm_source=
        // plus this package, the '=' written as %3D.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith(
                "market://details?id=com.privolor.keyboard.theme.goldenmechanism&referrer=utm_source%3D" + AppInfo.packageName()));
    }

    @Test
    public void setKeyboardFromTheNotificationListsTheKeyboardsAndATapOffersTheKeyboardApp() {
        // The notification action starts CustomizationActivity. Tapping its second keyboard shows
        // install_keyboard_message filled in with "Metal".
        Main main = startToHome(launcher().putExtra("extra_local_notification_action", "action_open_set_keyboard_screen")).get();
        CustomizationActivity screen = open(CustomizationActivity.class, nextStarted(main));
        assertEquals(2, list(screen).getCount());
        list(screen).performItemClick(null, 1, 1);
        idle(100);
        assertEquals(screen.getString(R.string.install_keyboard_message, "Metal"), text(shownDialog(), android.R.id.message));
    }

    @Test
    public void moreThemesDrawerItemListsMoreThemes() {
        Main main = home();
        // The drawer item is chosen without opening the drawer, and the 300 ms idle lets its
        // posted start run.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_more_themes));
        idle(300);
        MoreThemesActivity screen = open(MoreThemesActivity.class, nextStarted(main));
        assertEquals("Neon Mechanism", list(screen).getItemAtPosition(0).toString());
    }

    @Test
    public void bestThemeOpensThePremiumStorePageOrItsDialog() throws Exception {
        handleLinks("https");
        // The expected link is the premium store URL plus a referrer, compared by prefix since
        // more may follow.
        String store = context.getString(R.string.premium_store_url) + "&referrer=utm_source%3D" + AppInfo.packageName();
        Main main = home();
        main.findViewById(R.id.best_theme_parent).performClick();
        assertTrue(nextStarted(main).getDataString().startsWith(store));

        // With premium_app_show_dialog on, the click shows a dialog and starts nothing until its
        // positive button is tapped.
        remoteConfig("{\"premium_app_show_dialog\": true}");
        main = home();
        main.findViewById(R.id.best_theme_parent).performClick();
        idle(100);
        assertNull(nextStarted(main));
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(nextStarted(main).getDataString().startsWith(store));
    }

    @Test
    public void callScreenButtonsOpenTheCarousel() {
        Main main = home();
        // Three different views must each open CallscreensCarouselActivity.
        for (int id : new int[] {R.id.main_btn_callscreens, R.id.animatedCallScreen, R.id.btn_csa}) {
            main.findViewById(id).performClick();
            assertEquals(CallscreensCarouselActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void rateAsksForARatingOnlineAndForTheInternetOffline() {
        handleLinks("market");
        Main main = home();
        main.findViewById(R.id.rate_theme).performClick();
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button of the rating dialog opens this app's own market page.
        assertEquals("market://details?id=" + AppInfo.packageName(), nextStarted(main).getDataString());

        // Clearing the active network makes the device look offline, so the same button now shows
        // the you_need_internet dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.rate_theme).performClick();
        assertEquals(main.getString(R.string.you_need_internet), text(shownDialog(), android.R.id.message));
    }

    @Test
    public void failedEmptyAndOfflineFetchesOpenNothing() throws Exception {
        // A missing wallpapers.json makes the wallpaper fetch fail with a toast. An empty
        // more_themes.json array leaves no more themes cached and opens nothing.
        new File(data, "wallpapers.json").delete();
        Files.writeString(new File(data, "more_themes.json").toPath(), "[]");
        Main main = home();

        main.findViewById(R.id.set_wallpaper).performClick();
        Dialog loading = shownDialog();
        idleUntil(() -> !loading.isShowing());
        assertEquals("Fetching wallpapers failed", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.findViewById(R.id.more_themes).performClick();
        idleUntil(() -> !loading.isShowing());
        // Both fetches show the same loading dialog, so waiting on it covers the second click too.
        assertNull(ContentCache.get().getMoreThemes(main));
        assertNull(nextStarted(main));

        Thread.sleep(2100);
        // Offline, the keyboard button shows the internet toast straight away, with no loading
        // dialog and no screen.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.set_keyboard_theme).performClick();
        assertEquals("Please enable your internet connection to continue", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        assertNull(nextStarted(main));
    }

    @Test
    public void secondClickWithinTwoSecondsIsDropped() {
        Main main = home();
        main.findViewById(R.id.set_keyboard_theme).performClick();
        assertEquals(MoreThemesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The immediate second click is dropped, so nothing new is started.
        main.findViewById(R.id.set_keyboard_theme).performClick();
        assertNull(nextStarted(main));
    }

    @Test
    public void interstitialGoesFirstUntilTheLaunchLimit() throws Exception {
        Main main = home();
        // With an interstitial loaded, the next screen's intent carries extra_show_interstitial,
        // and that screen starts InterstitialAdActivity first.
        AdsManager.get(main).loadInterstitial();
        idle(100);
        main.findViewById(R.id.set_keyboard_theme).performClick();
        Intent intent = nextStarted(main);
        assertTrue(intent.getBooleanExtra("extra_show_interstitial", false));
        MoreThemesActivity screen = open(MoreThemesActivity.class, intent);
        assertEquals(InterstitialAdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Raises the launch count to 5, or leaves it if it is already higher. The default of true
        // in the check below means a missing extra would also fail the test.
        for (int launch = AppPrefs.getLaunchCount(main); launch < 5; launch++) {
            AppPrefs.incrementLaunchCount(main);
        }
        Thread.sleep(2100);
        main.findViewById(R.id.set_keyboard_theme).performClick();
        assertFalse(nextStarted(main).getBooleanExtra("extra_show_interstitial", true));
    }
}
