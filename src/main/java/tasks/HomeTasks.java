package tasks;

import com.privolor.keyboard.theme.supercolor.Main;

import prefs.AppPrefs;

/**
 * Work done once each time the home screen is set up.
 */
public final class HomeTasks {
    public static void run(Main main) {
        AppPrefs.incrementLaunchCount(main);
    }
}
