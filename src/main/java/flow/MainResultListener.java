/*
 * Implements ResultListener with a constructor that takes Main but keeps no reference to it.
 */
package flow;

import com.privolor.keyboard.theme.supercolor.Main;

import callbacks.ResultListener;

/**
 * Main's result listener.
 */
public class MainResultListener implements ResultListener {
    public MainResultListener(Main main) {
    }
}
