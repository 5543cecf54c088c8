package callbacks;

/**
 * Listens to a screen flow.
 */
public interface FlowListener {
}
