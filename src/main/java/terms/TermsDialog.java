/*
 * Shows a non-cancellable terms dialog whose accept button stores accepted in the terms
 * preferences and reports the consent_needed argument to the listener. If acceptance is already
 * stored, onCreate removes the fragment without showing anything and reports at once. That gives
 * callers one result path for both cases.
 */
package terms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * The terms of use with an accept button. Acceptance is stored: once accepted on this install, the
 * dialog hands the result on at once instead of asking again.
 */
public class TermsDialog extends DialogFragment {
    private Listener listener;

    /**
     * consent_needed is only carried in the arguments and handed back unchanged in the result.
     */
    public static TermsDialog newInstance(boolean consentNeeded) {
        Bundle args = new Bundle();
        args.putBoolean("consent_needed", consentNeeded);
        TermsDialog dialog = new TermsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is a plain field, not saved state; after recreation it must be set again, or
     * handResult skips the callback.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks the back button and outside taps, so accepting is the only way forward.
        setCancelable(false);
        if (requireContext().getSharedPreferences("terms", Context.MODE_PRIVATE).getBoolean("accepted", false)) {
            // Stops the fragment from creating and showing a dialog before it is removed.
            setShowsDialog(false);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Reports right away from onCreate, so the listener must be set before the fragment is
            // added.
            handResult();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.terms_title)
                .setMessage(R.string.terms_message)
                .setPositiveButton(R.string.terms_accept, (dialog, which) -> {
                    // Stored before the result is handed on, so any later instance skips the
                    // dialog.
                    requireContext().getSharedPreferences("terms", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).apply();
                    handResult();
                })
                .create();
    }

    private void handResult() {
        if (listener != null) {
            listener.onTermsResult(requireArguments().getBoolean("consent_needed"));
        }
    }

    public interface Listener {
        void onTermsResult(boolean consentNeeded);
    }
}
