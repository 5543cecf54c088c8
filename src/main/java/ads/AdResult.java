/*
 * Describes a request's state with an error flag and a pending flag. PENDING marks a load in
 * flight, and subclasses that carry a filled ad answer true to isAdmob.
 */
package ads;

/**
 * The state of an ad request.
 */
public class AdResult {
    public static final AdResult PENDING = new AdResult(false, true);

    private final boolean error;
    private final boolean pending;

    protected AdResult(boolean error, boolean pending) {
        this.error = error;
        this.pending = pending;
    }

    public boolean isError() {
        return error;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isAdmob() {
        return false;
    }
}
