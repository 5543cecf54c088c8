package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import rewards.RewardState;

/**
 * The daily reward: taking it emits a UiState that asks the screen to refresh its reward views.
 */
public class RewardsViewModel extends AndroidViewModel {
    private final BehaviorSubject<UiState> uiState = BehaviorSubject.create();

    public RewardsViewModel(Application application) {
        super(application);
    }

    public Observable<UiState> getUiState() {
        return uiState;
    }

    public void consumeReward() {
        RewardState.markTaken(getApplication());
        uiState.onNext(new UiState(true));
    }

    public static class UiState {
        public final boolean refresh;
        /** Set by the screen once it has acted on this state. */
        public boolean handled;

        UiState(boolean refresh) {
            this.refresh = refresh;
        }
    }
}
