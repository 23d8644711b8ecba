package flow.internal;

import java.util.concurrent.CancellationException;

/**
 * Cancellation used to stop a flow early. It carries the collector that aborted the flow and
 * skips capturing a stack trace.
 */
public final class AbortFlowException extends CancellationException {
    /**
     * Transient, so Java serialization of the exception skips the collector reference.
     */
    public final transient cd.c_2<?> owner;

    public AbortFlowException(cd.c_2<?> owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }

    /**
     * Records no stack trace, which makes aborting a flow cheap.
     */
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
