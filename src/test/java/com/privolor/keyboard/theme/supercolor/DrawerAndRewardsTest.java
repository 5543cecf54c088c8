/*
 * Checks Main's navigation drawer, the daily reward, the hidden control panel and a loading dialog
 * on destroy. select opens the drawer, passes a menu item to onNavigationItemSelected and checks
 * that the drawer closed. It then returns the class of the activity started, or null when the item
 * shows a dialog instead. The reward test turns daily_reward_enabled on through remote config and
 * reads RewardState and the RewardsViewModel's UI state. Prefs written through the shared
 * application context are the ones Main reads.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import dialogs.AboutDialog;
import io.reactivex.subjects.BehaviorSubject;
import prefs.AppPrefs;
import rewards.RewardState;

/**
 * The drawer, its dialogs and screens, the daily reward and the control panel.
 */
public class DrawerAndRewardsTest extends MainTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String select(Main main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // 500 ms lets the drawer finish opening before the item is chosen. The 300 ms idle
        // afterwards lets the item's posted action run.
        idle(500);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        // Choosing an item closes the drawer at once, before any idle.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        idle(300);
        Intent started = nextStarted(main);
        // Returns null when nothing was started, as for the about item, which only shows a dialog.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void drawerItemsOpenTheirDialogsAndScreens() {
        Main main = startToHome(launcher()).get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Menu item 3 is hidden by default and only the control panel switch shows it. Items 1 and
        // 4 draw their icons at alpha 150.
        assertFalse(menu.getItem(3).isVisible());
        assertEquals(150, menu.getItem(1).getIcon().getAlpha());
        assertEquals(150, menu.getItem(4).getIcon().getAlpha());

        assertNull(select(main, R.id.nav_about));
        Dialog about = shownDialog();
        assertTrue(about instanceof AboutDialog);
        // Choosing About again dismisses the first dialog and shows a new AboutDialog.
        select(main, R.id.nav_about);
        assertFalse(about.isShowing());
        assertTrue(shownDialog() instanceof AboutDialog);
        select(main, R.id.nav_credits);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("CreditsDialog"));
        assertEquals(HelpActivity.class.getName(), select(main, R.id.nav_help));
        assertEquals(MyDataActivity.class.getName(), select(main, R.id.nav_my_data));
        assertEquals(WallpaperActivity.class.getName(), select(main, R.id.nav_my_wallpapers));
    }

    @Test
    public void sevenIconTapsOpenTheControlPanelWhoseSwitchShowsTheTestersItem() {
        Main main = startToHome(launcher()).get();
        // Each pass checks that nothing has started yet, so the panel opens on the seventh tap and
        // not earlier.
        for (int tap = 0; tap < 7; tap++) {
            assertNull(nextStarted(main));
            main.findViewById(R.id.main_icon).performClick();
        }
        Intent panel = nextStarted(main);
        // Clicking control_test_device in the panel switches on the setting that makes menu item 3
        // visible in a new Main.
        Robolectric.buildActivity(MainControlPanel.class, panel).setup().get().findViewById(R.id.control_test_device).performClick();

        main = startToHome(launcher()).get();
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(3).isVisible());
    }

    @Test
    public void dailyRewardIsTakenOnceADayAndStopsTheHighlight() throws Exception {
        remoteConfig("{\"daily_reward_enabled\": true}");
        // Both steps are marked and the reward flag is on, so the highlight is expected to move in
        // from a translationX of -1000.
        AppPrefs.setSetKeyboardClicked(context);
        AppPrefs.setSetWallpaperClicked(context);
        Main main = startToHome(launcher()).get();
        ImageView highlight = main.findViewById(R.id.main_btn_daily_reward_highlight);
        // Waits for the highlight animation to move it past -1000 before checking it.
        idleUntil(() -> highlight.getTranslationX() > -1000F);
        assertTrue(highlight.getTranslationX() > -1000F);

        main.findViewById(R.id.main_btn_daily_reward).performClick();
        idle(100);
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(RewardState.isAvailable(context));
        // After the reward is taken, the highlight sits exactly at -1000 again and the view model
        // marks its state handled.
        assertEquals(-1000F, highlight.getTranslationX(), 0F);
        RewardsViewModel rewards = ViewModelProviders.of(main).get(RewardsViewModel.class);
        // The cast relies on getUiState returning a BehaviorSubject, whose getValue gives the last
        // state it emitted.
        assertTrue(((BehaviorSubject<RewardsViewModel.UiState>) rewards.getUiState()).getValue().handled);

        // Writing a past date as taken_on makes the reward available again, which tests the
        // once-a-day rule without moving the clock.
        context.getSharedPreferences("reward_state", 0).edit().putString("taken_on", "2000-01-01").apply();
        assertTrue(RewardState.isAvailable(context));
    }

    @Test
    public void rewardLaunchOpensTheWallpapersWithTheRewardOnce() {
        Main main = startToHome(launcher().putExtra("extra_reward_action", true)).get();
        // startedOnTheWay holds the intents started while Main reached home. The reward launch
        // must be among them as a WallpaperActivity intent carrying the reward extra.
        assertTrue(startedOnTheWay.stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(WallpaperActivity.class.getName())
                && intent.getBooleanExtra("extra_reward_action", false)));
        assertFalse(RewardState.isAvailable(context));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent Reward_Opened"));
        // The reward is also taken and logged. Main's intent is then null, so the launch is not
        // acted on twice.
        assertNull(main.getIntent());
    }

    @Test
    public void loadingDialogIsDismissedOnDestroy() {
        // Without wallpapers.json, the wallpaper click leaves a loading dialog showing, so destroy
        // can be checked to dismiss it.
        new File(data, "wallpapers.json").delete();
        ActivityController<Main> controller = startToHome(launcher());
        controller.get().findViewById(R.id.set_wallpaper).performClick();
        Dialog loading = shownDialog();
        assertTrue(loading.isShowing());
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
