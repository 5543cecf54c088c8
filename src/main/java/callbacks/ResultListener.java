package callbacks;

/**
 * Listens to a flow's result.
 */
public interface ResultListener {
}
