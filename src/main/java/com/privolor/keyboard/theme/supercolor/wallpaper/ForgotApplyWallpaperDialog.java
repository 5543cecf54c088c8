/*
 * A reminder dialog built from arguments stored by newInstance: the selected wallpaper's name goes
 * into the message, and the next screen decides what Go on does. Go on either opens the wallpaper
 * list, or records the apply click and opens a chooser for the system set-wallpaper action. Exit
 * posts an ExitAppEvent.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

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
 * Reminds the user to pick or apply the wallpaper. Go on leads to the next screen (apply starts the
 * system wallpaper chooser from Main, for result 1234); Exit leaves the app.
 */
public class ForgotApplyWallpaperDialog extends DialogFragment {
    public enum NextScreen {
        WALLPAPER_DETAIL, WALLPAPER_APPLY
    }

    public static ForgotApplyWallpaperDialog newInstance(String selectedWallpaper, NextScreen next, boolean autoStart,
            String from) {
        Bundle args = new Bundle();
        // If the name is null, the message's placeholder is formatted as "null" instead of a name.
        args.putString("wallpaper", selectedWallpaper);
        args.putSerializable("next", next);
        args.putString("from", from);
        ForgotApplyWallpaperDialog dialog = new ForgotApplyWallpaperDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built and captured by the Go on lambda.
        NextScreen next = (NextScreen) requireArguments().getSerializable("next");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.forgot_wallpaper_title)
                .setMessage(getString(R.string.forgot_wallpaper_message, requireArguments().getString("wallpaper")))
                .setPositiveButton(R.string.go_on, (dialog, which) -> goOn(next))
                .setNegativeButton(R.string.text_exit, (dialog, which) -> EventBusRegistry.post(new Main.ExitAppEvent()))
                .create();
    }

    private void goOn(NextScreen next) {
        if (next == NextScreen.WALLPAPER_DETAIL) {
            startActivity(new Intent(requireContext(), WallpaperActivity.class));
        } else {
            AppPrefs.setApplyWallpaperClicked(requireContext());
            // Started from the activity, not the fragment, so the result with request code 1234
            // arrives in the activity's onActivityResult after this dialog has gone.
            requireActivity().startActivityForResult(Intent.createChooser(
                    new Intent(Intent.ACTION_SET_WALLPAPER), getString(R.string.set_wallpaper)), 1234);
        }
    }
}
