package flow.internal;

import oc.p_2;

/**
 * A wrapper around existing context to carry an exception that is being handled.
 * All context operations are delegated to the wrapped context.
 */
public final class ExceptionContext implements gc.g_2 {
    private final gc.g_2 context;
    /**
     * The exception being handled, exposed directly for callers that find this wrapper.
     */
    public final Throwable exception;

    public ExceptionContext(Throwable exception, gc.g_2 context) {
        this.exception = exception;
        this.context = context;
    }

    /**
     * Every context operation below delegates to the wrapped context, so lookups see no difference
     * from it.
     */
    @Override
    public <E extends gc.g_2.b_2> E a(gc.g_2.c_2<E> key) {
        return context.a(key);
    }

    @Override
    public gc.g_2 i(gc.g_2.c_2<?> key) {
        return context.i(key);
    }

    @Override
    public <R> R l(R initial, p_2<? super R, ? super gc.g_2.b_2, ? extends R> operation) {
        return context.l(initial, operation);
    }

    @Override
    public gc.g_2 p(gc.g_2 lambdaContext) {
        return context.p(lambdaContext);
    }
}
