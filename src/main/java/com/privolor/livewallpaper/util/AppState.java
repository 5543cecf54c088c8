/*
 * A process-wide holder for the main activity's lifecycle state, starting at Created; callers set
 * the public field directly.
 */
package com.privolor.livewallpaper.util;

/**
 * The state of the app's main activity.
 */
public final class AppState {
    private static final AppState INSTANCE = new AppState();
    public ActivityState activityState = ActivityState.Created;

    public static AppState get() {
        return INSTANCE;
    }

    public enum ActivityState {
        Created, Resumed, Paused, Destroyed;

        /**
         * Only Paused counts; Created, Resumed and Destroyed do not.
         */
        public boolean isPaused() {
            return this == Paused;
        }
    }
}
