/*
 * Checks Main's back handling. During the splash, back leaves Main running. On the home screen,
 * back first closes an open drawer, then either shows the exit popup, shows a step reminder chosen
 * by which AppPrefs steps are recorded, or finishes. Each action is followed by a 100 ms idle of
 * the main looper so posted clicks and fragment transactions settle before assertions. Later tests
 * build the reminder dialogs directly, post ExitAppEvent on the bus, and feed wallpaper results to
 * onActivityResult.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.AppInfo;
import events.EventBusRegistry;
import prefs.AppPrefs;
import storage.LocalStore;
import util.Links;

/**
 * Back on the home screen: the drawer, the exit popup, the reminders and the exit event.
 */
public class BackPressTest extends MainTestBase {
    private static void idle() {
        // Moves the paused main looper clock 100 ms ahead and runs whatever was posted in that
        // window; without it, a click's posted work or a dialog show would not yet be visible to
        // the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tap(AlertDialog dialog, int button) {
        // The idle after the click lets the button's listener finish its posted work, such as
        // dismissing the dialog or starting an intent.
        dialog.getButton(button).performClick();
        idle();
    }

    private static DialogFragment newestDialog(Main main) {
        // The last fragment in the manager's list is taken as the newest one. The cast fails if
        // that fragment is not a DialogFragment, and get fails if the list is empty.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    /** The case label of the reminder that back shows. */
    private static String reminder(Main main) {
        // Presses back, dismisses the reminder it showed so the next call starts with no dialog
        // open, and returns the reminder's "from" argument. For example, it returns "8" before any
        // step is marked.
        main.onBackPressed();
        idle();
        DialogFragment dialog = newestDialog(main);
        // Arguments stay on the fragment after dismissal, so they can still be read below.
        dialog.dismiss();
        idle();
        return dialog.requireArguments().getString("from");
    }

    @Test
    public void backClosesTheDrawerAndIsIgnoredDuringTheSplash() {
        ActivityController<Main> controller = launch(launcher());
        // Back is pressed while the terms dialog of the splash is up, and it must not finish Main.
        idleUntil(() -> termsDialog() != null);
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());

        Main main = startToHome(launcher()).get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and Main keeps running.
        drawer.openDrawer(GravityCompat.START);
        idle();
        main.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutRemindersBackShowsTheExitPopupUnlessTheKeyboardIsInstalled() {
        handleLinks("https");
        Main main = startToHome(launcher()).get();
        main.onBackPressed();
        // With reminders off, the first back shows an AlertDialog with the exit title, the exit
        // message and a visible icon.
        AlertDialog popup = (AlertDialog) shownDialog();
        assertEquals(main.getString(R.string.exit_title), shadowOf(popup).getTitle().toString());
        assertEquals(main.getString(R.string.exit_message), text(popup, android.R.id.message));
        assertEquals(View.VISIBLE, popup.findViewById(android.R.id.icon).getVisibility());
        tap(popup, AlertDialog.BUTTON_POSITIVE);
        // OK opens the keyboard store link with a referrer of utm_source= plus this package, the
        // '=' written as %3D, and logs click_ok for Popup_Exit.
        assertTrue(nextStarted(main).getDataString().startsWith(Links.WAVE_KEYBOARD_STORE_URL + "&referrer=utm_source%3D" + AppInfo.packageName()));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent Popup_Exit Bundle[{action=click_ok"));
        main.onBackPressed();
        // Cancel on a second popup finishes Main.
        tap((AlertDialog) shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // Once the keyboard package is installed, back on a fresh Main finishes at once with no
        // popup.
        installApp(Links.WAVE_KEYBOARD_PACKAGE);
        main = startToHome(launcher()).get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void remindersFollowTheStepsNotDone() throws Exception {
        // The remote flag turns reminders on. The labels then go 8, 9, 6, 7 as the set wallpaper,
        // apply wallpaper, set keyboard and get keyboard steps are marked one by one. Once all
        // four are marked, back finishes Main.
        remoteConfig("{\"exit_reminder_enabled\": true}");
        Main main = startToHome(launcher()).get();
        assertEquals("8", reminder(main));
        AppPrefs.setSetWallpaperClicked(main);
        assertEquals("9", reminder(main));
        AppPrefs.setApplyWallpaperClicked(main);
        assertEquals("6", reminder(main));
        AppPrefs.setSetKeyboardClicked(main);
        assertEquals("7", reminder(main));
        AppPrefs.setGetKeyboardClicked(main);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveWallpaperUsersGetTheirOwnReminders() throws Exception {
        remoteConfig("{\"exit_reminder_enabled\": true}");
        // The mainfeature=lw deep link marks a live-wallpaper user, whose reminders use the labels
        // 1, 2, 3 and 5 instead.
        Main main = startToHome(launcher().setData(Uri.parse("https://theme.link/open?mainfeature=lw"))).get();
        assertTrue(AppPrefs.isMainFeatureLw(main));
        assertEquals("1", reminder(main));
        AppPrefs.setSetWallpaperClicked(main);
        assertEquals("2", reminder(main));
        AppPrefs.setApplyLiveWallpaperClicked(main);
        assertEquals("3", reminder(main));
        AppPrefs.setSetKeyboardClicked(main);
        assertEquals("5", reminder(main));
        // For this user, installing the keyboard app, not a pref, ends the reminders and lets back
        // finish.
        installApp(Links.WAVE_KEYBOARD_PACKAGE);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static AlertDialog show(Main main, DialogFragment dialog) {
        // Shows the dialog under the tag "reminder" and idles so the transaction commits.
        // requireDialog throws if no dialog was created.
        dialog.show(main.getSupportFragmentManager(), "reminder");
        idle();
        return (AlertDialog) dialog.requireDialog();
    }

    @Test
    public void reminderGoOnLeadsToTheNextScreen() {
        handleLinks("https");
        Main main = startToHome(launcher()).get();
        // The deep-linked keyboard app set here is the package the KEYBOARD_DOWNLOAD reminder
        // later sends to the store.
        AppPrefs.setDeeplinkKeyboardApp(main, "com.privolor.keyboard.silver");

        // Each reminder is built with its NextScreen and its positive button is tapped. The
        // buttons lead to WallpaperActivity, CustomizationActivity, the store page and a wallpaper
        // chooser in turn.
        tap(show(main, ForgotApplyWallpaperDialog.newInstance("brass_clock", ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, true, "8")), AlertDialog.BUTTON_POSITIVE);
        assertEquals(WallpaperActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(show(main, ForgotApplyKeyboardDialog.newInstance(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "6", true)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(CustomizationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(show(main, ForgotApplyKeyboardDialog.newInstance(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "7", true)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(nextStarted(main).getDataString().startsWith(Links.STORE_DETAILS_PREFIX + "com.privolor.keyboard.silver&referrer="));
        // Tapping download also records the get-keyboard step.
        assertTrue(AppPrefs.isGetKeyboardClicked(main));

        tap(show(main, ForgotApplyWallpaperDialog.newInstance("brass_clock", ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, true, "9")), AlertDialog.BUTTON_POSITIVE);
        // WALLPAPER_APPLY starts a chooser for result under request code 1234 that wraps an
        // ACTION_SET_WALLPAPER intent, and it records the apply-wallpaper step.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1234, chooser.requestCode);
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(AppPrefs.isApplyWallpaperClicked(main));
    }

    @Test
    public void reminderExitFinishesMainOnlyWhileItIsStarted() {
        Main main = startToHome(launcher()).get();
        // The negative button of a reminder finishes a started Main.
        tap(show(main, ForgotApplyKeyboardDialog.newInstance(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "6", true)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        ActivityController<Main> stopped = startToHome(launcher());
        // A paused and stopped Main must ignore a posted ExitAppEvent and keep running.
        stopped.pause().stop();
        EventBusRegistry.post(new Main.ExitAppEvent());
        idle();
        assertFalse(stopped.get().isFinishing());
    }

    @Test
    public void wallpaperResultIsStoredLoggedAndToldOnce() {
        ActivityController<Main> controller = startToHome(launcher());
        Main main = controller.get();
        // Stores the short name that the result handler puts in the WallpaperSet event.
        LocalStore.putString(main, "wallpaper_shortname", "brass_clock");
        // Request code 1234 stores "default" under wallpaper_set, and 4321 stores "alternate".
        main.onActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals("default", LocalStore.getString(main, "wallpaper_set"));
        main.onActivityResult(4321, Activity.RESULT_OK, null);
        assertEquals("alternate", LocalStore.getString(main, "wallpaper_set"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent WallpaperSet Bundle[{shortName=brass_clock"));

        // Clears the toast history so the count below holds only toasts shown on resume.
        ShadowToast.reset();
        // The first resume after a result shows the success toast. The second resume shows none,
        // so the count stays at 1, and nothing is started.
        controller.pause().resume();
        assertEquals(main.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(nextStarted(main));
    }
}
