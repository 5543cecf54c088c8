/*
 * Shows the credits in an alert hosted by a DialogFragment, built from string resources, so the
 * fragment manager rebuilds it after a configuration change.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * Who made the app's art and what it uses.
 */
public class CreditsDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing a null click listener to the positive button still closes the dialog, because
        // AlertDialog dismisses itself on any button press.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.credits_title)
                .setMessage(R.string.credits_message)
                .setPositiveButton(R.string.text_ok, null)
                .create();
    }
}
