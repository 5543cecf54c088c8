/*
 * Implements FlowListener with a constructor that takes Main but keeps no reference to it.
 */
package flow;

import com.privolor.keyboard.theme.supercolor.Main;

import callbacks.FlowListener;

/**
 * Main's flow listener.
 */
public class MainFlowListener implements FlowListener {
    public MainFlowListener(Main main) {
    }
}
