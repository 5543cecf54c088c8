/*
 * Schedules an inexact daily broadcast and posts a reminder notification each time it fires.
 * Tapping the notification opens Main with the first onboarding step the user has not tapped yet.
 * schedule does nothing when the alarm exists, because the same request code and intent identify
 * its PendingIntent. onReceive picks the step by checking the AppPrefs flags in a fixed order.
 */
package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import prefs.AppPrefs;

/**
 * A daily alarm that reminds the user of the next step not done yet, with a notification that opens
 * Main at that step.
 */
public class DailyReceiver extends BroadcastReceiver {
    /** Sets the alarm unless it is already set. */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, DailyReceiver.class);
        // FLAG_NO_CREATE returns an existing PendingIntent without creating one, so a non-null
        // result means the alarm is already set.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // CLEAR_TOP removes any screens stacked above an existing Main, so the reminder lands on
        // Main carrying the chosen action.
        Intent open = new Intent(context, Main.class)
                .putExtra("extra_local_notification_action", nextAction(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every alarm so it exists before notify; creating a channel
        // that already exists keeps the user's settings for it.
        manager.createNotificationChannel(new NotificationChannel("reminders",
                context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 2001 replaces the previous reminder instead of adding another.
        manager.notify(2001, new NotificationCompat.Builder(context, "reminders")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 1, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private static String nextAction(Context context) {
        // The flags are checked in order. If the wallpaper is set and applied but the keyboard is
        // not set, the action is action_open_set_keyboard_screen; with all three done, the
        // keyboard reminder popup is sent.
        if (!AppPrefs.isSetWallpaperClicked(context)) {
            return "action_open_set_wallpaper_screen";
        } else if (!AppPrefs.isApplyWallpaperClicked(context)) {
            return "action_open_remind_lw_exit_popup";
        } else if (!AppPrefs.isSetKeyboardClicked(context)) {
            return "action_open_set_keyboard_screen";
        }
        return "action_open_remind_kb_exit_popup";
    }
}
