package app.result;

import com.google.android.gms.common.api.Status;

/**
 * Delivers a result through a callback; failures are reported to the listener as a Status.
 */
public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> resultCallback);

    public abstract void setFailureListener(StatusFailureListener statusFailureListener);

    /**
     * Gets only the Status of a failed result, not the result itself.
     */
    public interface StatusFailureListener {
        void onStatus(Status status);
    }
}
