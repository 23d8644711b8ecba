package standin;

import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicReference;

import app.callback.HTrackCallback;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;

/** Keeps one callback's outcome; await() runs the main looper until it came. */
public class Result<T> extends HTrackCallback<T> {
    public final AtomicReference<Object> outcome = new AtomicReference<>();

    public Result() {
        super((LifecycleOwner) null);
    }

    @Override public void onSuccess(ApiResponse<T> response) {
        outcome.set(response.getData());
    }

    @Override public void onError(SdkError error) {
        outcome.set(error);
    }

    /** The data of the reply; an error fails the test with its message. */
    @SuppressWarnings("unchecked") public T await() {
        ApiServerRule.await(() -> outcome.get() != null);
        if (outcome.get() instanceof SdkError) throw new AssertionError(((SdkError) outcome.get()).getMessage());
        return (T) outcome.get();
    }
}
