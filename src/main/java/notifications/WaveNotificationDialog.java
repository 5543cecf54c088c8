/*
 * Builds an alert from the WaveNotification stored under the extra_notification_data argument,
 * showing its title and message with an OK button.
 */
package notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/**
 * Shows the Wave notification in its arguments.
 */
public class WaveNotificationDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the notification from the arguments rather than from a field lets the fragment
        // be rebuilt after recreation. The argument must be set before show, as
        // NotificationHelper.show does.
        WaveNotification notification = (WaveNotification) requireArguments().getSerializable("extra_notification_data");
        return new AlertDialog.Builder(requireContext())
                .setTitle(notification.title)
                .setMessage(notification.message)
                .setPositiveButton(R.string.text_ok, null)
                .create();
    }
}
