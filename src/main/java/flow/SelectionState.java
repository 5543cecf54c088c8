package flow;

/**
 * The item chosen on the current detail screen.
 */
public final class SelectionState {
    private static final SelectionState INSTANCE = new SelectionState();
    public String selected;

    public static SelectionState get() {
        return INSTANCE;
    }

    public void reset() {
        selected = null;
    }
}
