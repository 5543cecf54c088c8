/*
 * Shows one of two alerts, depending on whether RewardState says today's reward is still
 * available. When it is, the take button calls consumeReward on the activity-scoped
 * RewardsViewModel, so whoever observes that model sees the refresh.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import rewards.RewardState;

/**
 * Today's reward, taken through RewardsViewModel; once taken, it waits for tomorrow.
 */
public class DailyRewardDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.daily_reward_title);
        // The reward is already taken, so the dialog offers only an OK button that closes it and
        // no way to take the reward again.
        if (!RewardState.isAvailable(requireContext())) {
            return builder.setMessage(R.string.daily_reward_taken).setPositiveButton(R.string.text_ok, null).create();
        }
        // The view model is fetched from the activity rather than this fragment, so the dialog and
        // the activity share one instance.
        return builder.setMessage(R.string.daily_reward_message)
                .setPositiveButton(R.string.daily_reward_take, (dialog, which) ->
                        ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class).consumeReward())
                .create();
    }
}
