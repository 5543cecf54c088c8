package com.privolor.keyboard.theme.supercolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Starts Main as its host would, against the server stand-in serving a copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File data;
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        data = temp.newFolder("data");
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = ContentServer.start(data);
        startedOnTheWay.clear();
        ShadowChoreographer.setPaused(true);
        remoteConfig("{}");
        // The splash animations load in order, before the startup loop, whose sleeps take no time
        // here, completes the progress; on a device the loop's real sleeps leave them that time.
        LottieTask.EXECUTOR = Runnable::run;
        Main.gaTracker = null;
        // The view model factory keeps the first application of the process; each test has its own
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        for (ActivityController<Main> controller : launched) {
            controller.close();
        }
        launched.clear();
    }

    /** The remote config template the fetch activates. */
    protected void remoteConfig(String json) throws Exception {
        File file = temp.newFile();
        Files.writeString(file.toPath(), json);
        System.setProperty("remoteconfig.file", file.getPath());
    }

    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), Main.class);
    }

    /** What was written to Logcat under the tag, one message a line. */
    protected static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Each Main a test launched is destroyed after it, as the libraries keep process-wide state. */
    private static final List<ActivityController<Main>> launched = new ArrayList<>();

    protected static ActivityController<Main> launch(Intent intent) {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        launched.add(controller);
        return controller;
    }

    protected static boolean homeShown(Main main) {
        TextView setWallpaper = main.findViewById(R.id.set_wallpaper);
        return setWallpaper.getText().toString().equals(main.getString(R.string.apply_wallpapers));
    }

    /**
     * Accepts the terms dialog when it shows, and waits for the home screen. A screen Main starts on
     * the way (the overlay settings) is left at once, as a user would.
     */
    protected static ActivityController<Main> startToHome(Intent intent) {
        ActivityController<Main> controller = launchAndAccept(intent);
        waitForHome(controller);
        // what the home screen set up on its way (dialog commits)
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Launches Main and accepts the terms dialog when it shows. */
    protected static ActivityController<Main> launchAndAccept(Intent intent) {
        ActivityController<Main> controller = launch(intent);
        idleUntil(() -> termsDialog() != null || homeShown(controller.get()));
        if (termsDialog() != null) {
            termsDialog().findViewById(android.R.id.button1).performClick();
        }
        return controller;
    }

    /** The screens Main started before the home screen showed. */
    protected static final List<Intent> startedOnTheWay = new ArrayList<>();

    protected static void waitForHome(ActivityController<Main> controller) {
        idleUntil(() -> {
            if (homeShown(controller.get())) {
                return true;
            }
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            if (started != null) {
                for (; started != null; started = shadowOf(controller.get()).getNextStartedActivity()) {
                    startedOnTheWay.add(started);
                }
                controller.pause().stop().restart().start().resume();
            }
            return homeShown(controller.get());
        });
    }

    /** Installs an app with a launcher activity. */
    protected static void installApp(String packageName) {
        register(new ComponentName(packageName, packageName + ".Launcher"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }

    /** Installs an app that views links of the scheme. */
    protected static void handleLinks(String scheme) {
        register(new ComponentName("viewer." + scheme, "viewer.Viewer"), Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, scheme);
    }

    private static void register(ComponentName component, String action, String category, String scheme) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** The next screen Main started, past Main's own restart (observeDrawPermission's). */
    protected static Intent nextStarted(Main main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(Main.class.getName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        return started;
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static Dialog termsDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.button1) != null
                && ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString().equals("Accept") ? dialog : null;
    }
}
