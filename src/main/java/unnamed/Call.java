package unnamed;

/**
 * The failed HTTP call handed to JsonCallback.onFailure.
 */
public final class Call {
}
