package app.result;

import com.google.android.gms.common.api.Status;

/**
 * Maps a result of type R to a pending result of type S.
 */
public abstract class ResultTransform<R extends Result, S extends Result> {
    public abstract PendingResult<S> transform(R r);

    /**
     * By default the status passes through unchanged.
     */
    public Status processStatus(Status status) {
        return status;
    }
}
