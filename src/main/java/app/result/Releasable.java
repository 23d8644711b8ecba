package app.result;

/**
 * Results that hold resources; ResultCallbacks releases them after a failure.
 */
public interface Releasable {
    void release();
}
