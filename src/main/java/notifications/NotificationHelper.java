/*
 * Turns a Wave notification into an analytics bundle and displays the one notification stored as
 * JSON under the pending key of the notifications preferences. show reads that JSON, clears the
 * key and hands the parsed object to WaveNotificationDialog as a serializable argument.
 * hasPendingDialog lets callers check for an entry first.
 */
package notifications;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/**
 * Wave notifications: their analytics events and the one waiting to be shown as a dialog.
 */
public class NotificationHelper {
    /**
     * Copies only action, destination, screen and title; any other field of the notification is
     * left out of the event.
     */
    public static Bundle eventBundle(String action, WaveNotification notification) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("destination", notification.destination);
        bundle.putString("screen", notification.screen);
        bundle.putString("title", notification.title);
        return bundle;
    }

    public static boolean hasPendingDialog(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE).contains("pending");
    }

    /** Shows the pending notification's dialog, once. */
    public void show(FragmentActivity activity) {
        String json = activity.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("pending", null);
        // The key is removed before the dialog is shown, so a stored notification is offered at
        // most once.
        activity.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().remove("pending").apply();
        Bundle args = new Bundle();
        // Gson returns null for a null JSON string, so without a pending entry the dialog receives
        // a null argument; callers check hasPendingDialog before calling show.
        args.putSerializable("extra_notification_data", new Gson().fromJson(json, WaveNotification.class));
        WaveNotificationDialog dialog = new WaveNotificationDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "WaveNotificationDialog");
    }
}
