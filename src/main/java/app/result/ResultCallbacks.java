package app.result;

import android.util.Log;

import com.google.android.gms.common.api.Status;

/**
 * Sends each result to onSuccess or onFailure according to its status.
 */
public abstract class ResultCallbacks<R extends Result> implements ResultCallback<R> {
    public abstract void onFailure(Status status);

    public abstract void onSuccess(R r);

    @Override
    public final void onResult(R r) {
        // A failed result is released here after onFailure. A successful one is handed to
        // onSuccess and not released here.
        Status status = r.getStatus();
        if (status.isSuccess()) {
            onSuccess(r);
            return;
        }
        onFailure(status);
        if (r instanceof Releasable) {
            // A failing release is logged and not rethrown, so onResult still returns normally.
            try {
                ((Releasable) r).release();
            } catch (RuntimeException e) {
                Log.w("ResultCallbacks", "Unable to release " + r, e);
            }
        }
    }
}
