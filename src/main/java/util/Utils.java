/*
 * Collects static helpers for the network check, analytics labels and opening the daily reward
 * dialog.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.supercolor.reward.DailyRewardDialog;

import java.util.Locale;

/**
 * Small helpers of the home screen.
 */
public final class Utils {
    public static boolean isOnline(Context context) {
        // With no active network the result is null, which is reported as offline.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** An analytics label: "Golden Keyboard" becomes "golden_keyboard". */
    public static String toLabel(String text) {
        // Trims, lowercases with a fixed US locale so the result does not change with device
        // language, then turns each whitespace run into one underscore: " Golden   Keyboard "
        // gives "golden_keyboard".
        return text.trim().toLowerCase(Locale.US).replaceAll("\\s+", "_");
    }

    public static void showDailyRewardDialog(FragmentManager fragmentManager) {
        // The tag lets callers find the shown dialog again with findFragmentByTag.
        new DailyRewardDialog().show(fragmentManager, "DailyRewardDialog");
    }
}
