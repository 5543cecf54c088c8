/*
 * Tracks the daily reward by storing the day it was taken as yyyy-MM-dd and comparing it with
 * today's date string.
 */
package rewards;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily reward: one a day.
 */
public final class RewardState {
    public static boolean isAvailable(Context context) {
        // Any stored date other than today, including the empty default, makes the reward
        // available; a reward taken one day is available again after local midnight.
        return !today().equals(context.getSharedPreferences("reward_state", Context.MODE_PRIVATE).getString("taken_on", ""));
    }

    public static void markTaken(Context context) {
        context.getSharedPreferences("reward_state", Context.MODE_PRIVATE).edit().putString("taken_on", today()).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
