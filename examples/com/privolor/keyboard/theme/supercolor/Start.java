/*
 * Runs Main under Robolectric the way a user would and reports what each screen shows. main()
 * starts a ContentServer on stubs/data, passes the steps to Host through the "steps" system
 * property and runs Host.run as a single JUnit test. It then prints any failures and exits with 0
 * or 1. Host.run builds Main from a launcher intent, then runs act, settle and print for each
 * step. settle drives the main looper until the loading overlays are gone or a dialog is up, and
 * writePng draws the final window or dialog into target/screen.png.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ContentServer;

/**
 * Starts the app as its host would: the server stand-in with the example data of stubs/data, then Main
 * under Robolectric. Prints the screen, then does the user's part named on the command line, one by
 * one: a tap on a view or dialog button by id name (app ids, then android ids such as button1), a
 * drawer item by id, or back. Writes a PNG of the last screen to target/screen.png.
 * mvn -q test-compile exec:java -Dsteps="button1 set_wallpaper"   (or a plain main() with the steps as arguments)
 */
public class Start {
    /**
     * NATIVE graphics mode makes View.draw render real pixels into the Bitmap that writePng saves.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        /**
         * Set once in run and read by every helper; main() returns the activity it drives.
         */
        private ActivityController<Main> controller;
        /**
         * The last toast text printed, so print reports a toast only when its text differs from
         * the previous one.
         */
        private String lastToast;

        @Test
        public void run() throws Exception {
            // setup() takes Main through create, start and resume, so the first screen is laid out
            // before settle runs.
            controller = Robolectric.buildActivity(Main.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            settle();
            print("start");
            // Handed over as a property: Robolectric loads this class again in its own class loader.
            String steps = System.getProperty("steps", "").trim();
            // An empty string would split into one empty step, so it maps to an empty array
            // instead; otherwise any run of whitespace separates steps, so "button1
            // set_wallpaper" gives two.
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
                act(step);
                settle();
                print(step);
            }
            // The path is relative to the working directory, and the target folder must already
            // exist for FileOutputStream to open the file.
            writePng(new File("target/screen.png"));
        }

        private Main main() {
            return controller.get();
        }

        private void act(String step) {
            // "back" is handled before any id lookup, so a view whose id name is back is never
            // tapped by this step.
            if (step.equals("back")) {
                main().onBackPressed();
                return;
            }
            Dialog dialog = shownDialog();
            // While a dialog is showing, its window is searched instead of the activity's, so ids
            // inside the dialog are found ahead of views behind it.
            View root = dialog != null ? dialog.getWindow().getDecorView() : main().getWindow().getDecorView();
            // getIdentifier returns 0 for an unknown name; the app id is tried first, so a name
            // defined both in the app and in android resolves to the app's view.
            int appId = main().getResources().getIdentifier(step, "id", main().getPackageName());
            int androidId = main().getResources().getIdentifier(step, "id", "android");
            View view = appId != 0 ? root.findViewById(appId) : null;
            if (view == null && androidId != 0) {
                view = root.findViewById(androidId);
            }
            // Main's layout must hold nav_view, since its menu is read on every step.
            Menu menu = ((NavigationView) main().findViewById(R.id.nav_view)).getMenu();
            if (view != null) {
                view.performClick();
            } else if (appId != 0 && menu.findItem(appId) != null) {
                ((DrawerLayout) main().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                menu.performIdentifierAction(appId, 0);
            } else {
                // An unknown name only prints a warning, and the run goes on with the next step.
                System.out.println("!! no view, dialog button or drawer item named " + step);
            }
        }

        /** Runs the main looper until the splash and loading views are gone or a dialog waits for the user. */
        private void settle() throws InterruptedException {
            // Up to 300 rounds of 100 ms looper time, which is at most 30 s simulated, plus about
            // 6 s of real sleep (300 × 20 ms) that gives work on other threads, such as fetches,
            // time to post back to the main looper.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // Robolectric records started activities instead of running them; each call pops
                // one intent, so each start is reported once.
                Intent started = shadowOf(main()).getNextStartedActivity();
                if (started != null) {
                    System.out.println("== started screen: " + (started.getComponent() != null
                            ? started.getComponent().getClassName() : started.getAction() + " " + started.getData()));
                    // For an intent to another screen, or one with no component, Main is cycled
                    // through pause, stop, restart, start and resume, as if the user came back
                    // from that screen; an intent to Main itself leaves it as it is.
                    if (started.getComponent() == null || !started.getComponent().getClassName().equals(Main.class.getName())) {
                        controller.pause().stop().restart().start().resume();
                    }
                }
                boolean busy = isShown(R.id.main_loading_overlay) || isShown(R.id.loadingScreen) || isShown(R.id.loadingOverlay);
                // No return is possible before i reaches 11, so a screen always gets at least
                // twelve rounds (1.2 s of looper time) before a missing overlay counts as settled.
                if (i > 10 && (shownDialog() != null || !busy)) {
                    return;
                }
            }
        }

        private boolean isShown(int id) {
            View view = main().findViewById(id);
            // A view counts as shown only when it and its ancestors are visible and attached; an
            // id missing from the layout counts as not busy.
            return view != null && view.isShown();
        }

        private static Dialog shownDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed; only one that is still showing counts.
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        private void print(String after) {
            System.out.println("== screen after " + after + ": " + main().getClass().getSimpleName());
            printTree(main().getWindow().getDecorView(), 1);
            Dialog dialog = shownDialog();
            if (dialog != null) {
                System.out.println("== dialog");
                printTree(dialog.getWindow().getDecorView(), 1);
            }
            // Only visible drawer items are listed, separated by commas; two visible items print
            // as "A, B".
            StringBuilder titles = new StringBuilder();
            Menu menu = ((NavigationView) main().findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    titles.append(titles.length() == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
                }
            }
            System.out.println("== drawer menu: " + titles);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("== toast: " + toast);
                lastToast = toast;
            }
        }

        /**
         * An invisible or gone view is skipped along with its whole subtree. Other views are
         * printed only when they have an id or text, but their children are still walked, indented
         * two spaces per level.
         */
        private void printTree(View view, int depth) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // getResourceEntryName gives the bare name, such as nav_view, without the package.
            String id = view.getId() == View.NO_ID ? null : main().getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (id != null || !text.isEmpty()) {
                System.out.println("  ".repeat(depth) + view.getClass().getSimpleName()
                        + (id == null ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTree(((ViewGroup) view).getChildAt(i), depth + 1);
                }
            }
        }

        private void writePng(File file) throws Exception {
            // When a dialog is showing, it is captured instead of the activity window.
            View root = shownDialog() != null ? shownDialog().getWindow().getDecorView() : main().getWindow().getDecorView();
            // A view not yet laid out has width or height 0, which createBitmap rejects, so each
            // side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote " + file);
        }
    }

    public static void main(String[] args) throws Exception {
        // Robolectric reads this property when it starts, so it is set before the JUnit run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // Steps given on the command line replace any -Dsteps value.
            System.setProperty("steps", String.join(" ", args));
        }
        ContentServer server = ContentServer.start(new File("stubs/data"));
        // Runs only Host.run, under the RobolectricTestRunner named in its annotation.
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.out.println(result.wasSuccessful() ? "OK" : "FAILED");
        // Robolectric's main thread is not a daemon: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
