/*
 * Checks how Main handles launch intents and deep links, the notifications and daily alarm that
 * lead into it, the call screen service, the overlay permission flow and Main's static helpers.
 * Most cases launch Main with an extra or a data URI. They then check the started intent, a dialog
 * fragment found by tag, a stored pref or a logged analytics line. The call screen tests drive
 * PhoneCallService with phone state broadcasts and count the views in the window manager.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenPrefs;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.AppInfo;
import prefs.AppPrefs;
import util.Links;

/**
 * Launch intents, notifications, deep links, the call screen and Main's public helpers.
 */
public class LaunchAndHelpersTest extends MainTestBase {
    private final Application context = RuntimeEnvironment.getApplication();

    private static WaveNotification notification(String destination, String screen) {
        // Builds a WaveNotification with the given destination and screen and a fixed title.
        WaveNotification notification = new WaveNotification();
        notification.destination = destination;
        notification.screen = screen;
        notification.title = "Gold week";
        return notification;
    }

    @Test
    public void waveNotificationsOpenTheirScreenOrTheirDialog() {
        // An app_screen notification naming more_themes opens MoreThemesActivity and logs a
        // Notification click.
        Main main = startToHome(launcher().putExtra("extra_notification_data", notification("app_screen", "more_themes"))).get();
        assertEquals(MoreThemesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // (?s) lets .* cross log lines, while [^\n]* keeps action=click on the same line as the
        // event.
        assertTrue(logs("FirebaseAnalytics").matches("(?s).*logEvent Notification [^\n]*action=click.*"));

        Main promo = startToHome(launcher().putExtra("extra_notification_data", notification("promo", null))).get();
        // A promo notification shows a WaveNotificationDialog fragment instead and starts nothing.
        // The test waits for the fragment because it appears after a delay.
        idleUntil(() -> promo.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog") != null);
        main = promo;
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));
        assertNull(nextStarted(main));
    }

    @Test
    public void pendingNotificationShowsAtStart() {
        // A pending notification saved before launch is shown at start. launch alone is enough,
        // without reaching home.
        context.getSharedPreferences("notifications", 0).edit().putString("pending", "{\"title\": \"Gold week\"}").apply();
        Main main = launch(launcher()).get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));
    }

    @Test
    public void localNotificationActionsOpenAScreenOrAReminder() {
        // Each row holds an action, the expected activity class or fragment tag, the analytics
        // event and its case label. Case A rows open a screen and case B rows open a reminder
        // popup.
        String[][] cases = {
                {"action_open_set_wallpaper_screen", WallpaperActivity.class.getName(), "Notification_Remind_Lw", "A"},
                {"action_open_remind_lw_exit_popup", "ForgotApplyWallpaper", "Notification_Remind_Lw", "B"},
                {"action_open_set_keyboard_screen", CustomizationActivity.class.getName(), "Notification_Remind_Kb", "A"},
                {"action_open_remind_kb_exit_popup", "ForgotApplyKeyboard", "Notification_Remind_Kb", "B"}};
        for (String[] expected : cases) {
            Main main = startToHome(launcher().putExtra("extra_local_notification_action", expected[0])).get();
            Intent screen = nextStarted(main);
            // screen is read once, so when no screen was started the wait depends only on the
            // fragment appearing.
            idleUntil(() -> screen != null || main.getSupportFragmentManager().findFragmentByTag(expected[1]) != null);
            // Passes when the tag is found or the started class matches, and it reports the action
            // on failure.
            assertTrue(expected[0], main.getSupportFragmentManager().findFragmentByTag(expected[1]) != null
                    || screen != null && screen.getComponent().getClassName().equals(expected[1]));
            assertTrue(logs("FirebaseAnalytics").matches("(?s).*logEvent " + expected[2] + " [^\n]*case=" + expected[3] + ".*"));
        }
    }

    @Test
    public void dailyAlarmIsSetOnceAndPostsTheNextStepsReminder() {
        // Scheduling twice still leaves a single alarm.
        DailyReceiver.schedule(context);
        DailyReceiver.schedule(context);
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // With the set-wallpaper step marked, the receiver posts a notification whose tap opens
        // Main with the remind_lw exit popup action.
        AppPrefs.setSetWallpaperClicked(context);
        new DailyReceiver().onReceive(context, new Intent());
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertEquals("action_open_remind_lw_exit_popup", open.getStringExtra("extra_local_notification_action"));
    }

    @Test
    public void callScreenThemesExtraOpensTheCarouselOnce() {
        Main main = startToHome(launcher().putExtra("extra_open_call_screen_themes", true)).get();
        assertEquals(CallscreensCarouselActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Main removes the extra after opening the carousel, so its intent does not open it again.
        assertFalse(main.getIntent().hasExtra("extra_open_call_screen_themes"));
    }

    @Test
    public void ratingNotificationIsPostedOnceWhenTheKeyboardIsInstalled() {
        Main main = startToHome(launcher()).get();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        main.showRatingNotification();
        // Without the keyboard app nothing is posted. After the app is installed, notification
        // 12345 links to this app's market page. A third call after cancelAll posts nothing, so
        // the notification is shown once.
        assertEquals(0, shadowOf(notifications).size());

        installApp(Links.WAVE_KEYBOARD_PACKAGE);
        main.showRatingNotification();
        Notification posted = shadowOf(notifications).getNotification(12345);
        assertEquals(2131231203, posted.getSmallIcon().getResId());
        assertEquals("market://details?id=" + AppInfo.packageName(), shadowOf(posted.contentIntent).getSavedIntent().getDataString());
        notifications.cancelAll();
        main.showRatingNotification();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void deepLinkValuesAreStoredAndAMalformedLinkIsReported() {
        // A link with only color=nocolor does not log test_deeplink.
        startToHome(launcher().setData(Uri.parse("https://theme.link/open?color=nocolor")));
        assertFalse(logs("FirebaseAnalytics").contains("test_deeplink"));

        // The full link stores the keyboard app, the user type, the color and the live wallpaper
        // flag. Its referrerfbad value ad%3D1%202 is stored in main.referrer as ad%3D1+2, with the
        // space written as +.
        Main main = startToHome(launcher().setData(Uri.parse(
                "https://theme.link/open?keyboardapp=com.privolor.keyboard.silver&firstbutton=kb&mainfeature=lw&color=gold&referrerfbad=ad%3D1%202"))).get();
        assertEquals("com.privolor.keyboard.silver", AppPrefs.getPairedKeyboardShortName(main));
        assertEquals("kb", AppPrefs.getUserType(main));
        assertEquals("gold", AppPrefs.getDeeplinkColor(main));
        assertTrue(AppPrefs.isMainFeatureLw(main));
        assertEquals("ad%3D1+2", main.referrer);
        assertTrue(logs("FirebaseAnalytics").contains("logEvent test_deeplink"));

        // A mailto URI gets an exception recorded to Crashlytics.
        startToHome(launcher().setData(Uri.parse("mailto:someone")));
        assertTrue(logs("FirebaseCrashlytics").contains("recordException"));
    }

    @Test
    public void firstHomeEnablesTheCallScreenUnlessAnotherKeyboardAppIsThere() {
        // With overlay drawing allowed, the first home visit enables the call screen, marks it
        // active and starts PhoneCallService.
        ShadowSettings.setCanDrawOverlays(true);
        startToHome(launcher());
        assertTrue(CallScreenPrefs.isEnabled(context));
        assertTrue(CallScreenPrefs.isActive(context));
        assertEquals(PhoneCallService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anotherKeyboardAppSkipsTheCallScreenForGood() {
        // With another keyboard package installed, two home visits leave the call screen disabled,
        // mark first setup complete and start no service.
        installApp("com.privolor.keyboard.other");
        startToHome(launcher());
        startToHome(launcher());
        assertFalse(CallScreenPrefs.isEnabled(context));
        assertTrue(CallScreenPrefs.isFirstSetupComplete(context));
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void callScreenShowsOverARingingCallUntilItEnds() {
        ShadowSettings.setCanDrawOverlays(true);
        CallScreenPrefs.setEnabled(context, true);
        CallScreenPrefs.setCallerActive(context, true);
        Robolectric.buildService(PhoneCallService.class).create();
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Views are counted before the call so other windows don't matter. Ringing must add one
        // view, and the idle state must bring the count back.
        int before = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size();
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(before + 1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(before, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
    }

    @Test
    public void overlayPermissionIsAskedOnceThenMainRestartsWhenGranted() throws Exception {
        Main main = startToHome(launcher()).get();
        assertTrue(startedOnTheWay.stream().anyMatch(intent -> "android.settings.action.MANAGE_OVERLAY_PERMISSION".equals(intent.getAction())));
        // The permission is read again in the background; Main restarts only once it is granted
        Predicate<Intent> restart = intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(Main.class.getName());
        // The flag starts true if a restart of Main was already among the launch intents.
        // restartSeen pulls the next started activity and ORs its match into the array, since the
        // lambda cannot assign a local.
        boolean[] restarted = {startedOnTheWay.stream().anyMatch(restart)};
        BooleanSupplier restartSeen = () -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            return restarted[0] |= started != null && restart.test(started);
        };
        idleUntil(restartSeen);
        // While the permission is still denied, the wait ends without Main restarting.
        assertFalse(restarted[0]);
        startedOnTheWay.clear();
        startToHome(launcher());
        // A second home visit does not ask for the overlay permission again.
        assertTrue(startedOnTheWay.isEmpty());
        // Once the permission is granted, the background check restarts Main and the same supplier
        // sees it.
        ShadowSettings.setCanDrawOverlays(true);
        idleUntil(restartSeen);
        assertTrue(restarted[0]);
    }

    @Test
    public void noOverlayRequestWhenRemoteConfigDisablesIt() throws Exception {
        // With the request disabled remotely, nothing is started, but shouldRequestOverlay stays
        // true so the request remains pending.
        remoteConfig("{\"draw_permission_disabled\": true}");
        startToHome(launcher());
        assertTrue(startedOnTheWay.isEmpty());
        assertTrue(CallScreenPrefs.shouldRequestOverlay(context));
    }

    @Test
    public void helpersOpenTheAppsOrTheirStorePages() {
        Main main = startToHome(launcher()).get();
        // A URL that no activity handles starts nothing.
        Main.openUrl(main, "nothing://here");
        assertNull(nextStarted(main));

        installApp("com.privolor.keyboard.theme.neonmechanism");
        // A short name whose app is installed opens that app's package.
        Main.openWaveAppOrStore(main, "neonmechanism");
        assertEquals("com.privolor.keyboard.theme.neonmechanism", nextStarted(main).getComponent().getPackageName());
        handleLinks("https");
        // checkActivities(true) makes starting an unresolved intent throw, so the store link must
        // resolve for the next helper call to pass.
        shadowOf(context).checkActivities(true);
        // A package that is not installed opens its Play store https page.
        Main.openWaveAppOrStore(main, "com.privolor.keyboard.theme.woodengears");
        assertEquals("https://play.google.com/store/apps/details?id=com.privolor.keyboard.theme.woodengears", nextStarted(main).getDataString());

        // Without the keyboard app, applyTheme shows the ForgotApplyKeyboard reminder. Once the
        // alternate package is installed, the keyboard counts as installed and the intent carries
        // this package as theme_name along with a rid.
        Main.applyTheme(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboard"));
        installApp(Links.WAVE_KEYBOARD_ALT_PACKAGE);
        assertTrue(Main.isWaveKeyboardInstalled(main));
        Main.applyTheme(main);
        Intent keyboard = nextStarted(main);
        assertEquals(AppInfo.packageName(), keyboard.getStringExtra("theme_name"));
        assertNotNull(keyboard.getStringExtra("rid"));
        // applyThemeByName turns the short name silvergears into the full package for theme_name.
        Main.applyThemeByName(main, "silvergears", "Metal");
        assertEquals("com.privolor.keyboard.theme.silvergears", nextStarted(main).getStringExtra("theme_name"));
    }

    @Test
    public void moduleInstallListenerLogsTheStatesMainNames() throws Exception {
        // Reads the private listener field by reflection so states can be fed to it directly.
        Field field = Main.class.getDeclaredField("moduleInstallListener");
        field.setAccessible(true);
        SplitInstallStateUpdatedListener listener = (SplitInstallStateUpdatedListener) field.get(launch(launcher()).get());
        // The two session states, with statuses 5 and 6 and error code -2, must produce the
        // INSTALLED and install-failed log lines checked below.
        listener.onStateUpdate(SplitInstallSessionState.create(7, 5, 0, 0L, 0L, List.of("wallpapers"), List.of()));
        listener.onStateUpdate(SplitInstallSessionState.create(7, 6, -2, 0L, 0L, List.of("wallpapers"), List.of()));
        assertTrue(logs("Main").contains("moduleInstallListener - Status INSTALLED"));
        assertTrue(logs("Main").contains("moduleInstallListener - Install failed with error -2"));
    }
}
