/*
 * Builds an alert titled with the premium keyboard's name from AppInfo. The get button asks Main
 * to open the premium app, and the no-thanks button only closes the dialog. It takes no arguments,
 * so each creation builds the same dialog.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import app.AppInfo;

/**
 * Offers the premium keyboard; its button opens the store page.
 */
public class PremiumAppDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(AppInfo.premiumKeyboardName(requireContext()))
                .setMessage(R.string.premium_app_message)
                .setPositiveButton(R.string.premium_app_get, (dialog, which) -> Main.openPremiumApp(requireContext()))
                .setNegativeButton(R.string.nothanks, null)
                .create();
    }
}
