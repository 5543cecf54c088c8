package flow;

import com.privolor.keyboard.theme.supercolor.Main;

import callbacks.FlowListener;

/**
 * Main's flow listener.
 */
public class MainFlowListener implements FlowListener {
    private final Main main;

    public MainFlowListener(Main main) {
        this.main = main;
    }
}
