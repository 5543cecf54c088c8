/*
 * A reminder dialog whose text and buttons come from its argument bundle. All three factories end
 * in newInstanceWithGroup, which stores the next screen, the source, the install flag and a
 * display name; onCreateDialog reads them back. In install mode the message names the keyboard and
 * the negative button only dismisses. Otherwise the generic reminder shows and Exit posts an
 * ExitAppEvent.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import events.EventBusRegistry;
import prefs.AppPrefs;

/**
 * Reminds the user to set or get the keyboard. Go on leads to the next screen; Exit leaves the app,
 * or, for the install dialog, just closes.
 */
public class ForgotApplyKeyboardDialog extends DialogFragment {
    public enum NextScreen {
        KEYBOARD_DETAIL, KEYBOARD_DOWNLOAD
    }

    public static ForgotApplyKeyboardDialog newInstance(NextScreen next, String from, boolean autoStart) {
        return newInstanceWithGroup(next, from, autoStart, false, null, null);
    }

    public static ForgotApplyKeyboardDialog newInstanceWithShortName(NextScreen next, String from, boolean autoStart,
            boolean install, String shortName) {
        return newInstanceWithGroup(next, from, autoStart, install, shortName, null);
    }

    public static ForgotApplyKeyboardDialog newInstanceWithGroup(NextScreen next, String from, boolean autoStart,
            boolean install, String shortName, String group) {
        Bundle args = new Bundle();
        args.putSerializable("next", next);
        args.putString("from", from);
        args.putBoolean("install", install);
        // The group wins over the short name: group "neon" with short name "neon_blue" stores
        // "neon". If neither is given the name is null.
        args.putString("name", group != null ? group : shortName);
        ForgotApplyKeyboardDialog dialog = new ForgotApplyKeyboardDialog();
        // Arguments survive the fragment being recreated, which values set on fields by a factory
        // would not.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean install = args.getBoolean("install");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.forgot_keyboard_title)
                .setMessage(install ? getString(R.string.install_keyboard_message, args.getString("name"))
                        : getString(R.string.forgot_keyboard_message))
                .setPositiveButton(R.string.go_on, (dialog, which) -> goOn((NextScreen) args.getSerializable("next")))
                .setNegativeButton(install ? R.string.text_cancel : R.string.text_exit,
                        install ? null : (dialog, which) -> EventBusRegistry.post(new Main.ExitAppEvent()))
                .create();
    }

    private void goOn(NextScreen next) {
        if (next == NextScreen.KEYBOARD_DETAIL) {
            startActivity(new Intent(requireContext(), CustomizationActivity.class));
        } else {
            // The click is recorded before the app leaves for the download link.
            AppPrefs.setGetKeyboardClicked(requireContext());
            Main.openDownloadLink(requireContext());
        }
    }
}
