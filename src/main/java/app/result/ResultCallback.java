package app.result;

/**
 * Told the result once it is ready.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
