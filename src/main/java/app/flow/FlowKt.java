package app.flow;

import ec.v_2;

/**
 * Public entry points; each method only forwards to a package-private class, so behaviour changes
 * belong there.
 */
public final class FlowKt {
    public static final <T> Flow<T> flow(final oc.p_2<? super FlowCollector<? super T>, ? super gc.d_2<? super v_2>, ? extends Object> block) {
        return FlowBuilder.create(block);
    }

    public static final <T> Flow<T> catchFlow(final Flow<? extends T> source, final oc.q_2<? super FlowCollector<? super T>, ? super Throwable, ? super gc.d_2<? super v_2>, ? extends Object> action) {
        return CatchImpl.catchFlow(source, action);
    }

    /**
     * Unlike the others, this continuation receives a Throwable, not v_2.
     */
    public static final <T> Object collectCatching(final Flow<? extends T> source, final FlowCollector<? super T> collector, final gc.d_2<? super Throwable> continuation) {
        return CatchImpl.collect(source, collector, continuation);
    }

    public static final <T> Object emitAll(final FlowCollector<? super T> collector, final Flow<? extends T> flow, final gc.d_2<? super v_2> continuation) {
        return EmitAllImpl.emitAll(collector, flow, continuation);
    }

    public static final <T> Flow<T> filterFlow(final Flow<? extends T> source, final oc.p_2<? super T, ? super gc.d_2<? super Boolean>, ? extends Object> predicate) {
        return FilterImpl.filterFlow(source, predicate);
    }

    public static final void ensureActive(final FlowCollector<?> collector) {
        EnsureActiveImpl.ensureActive(collector);
    }

    public static final <T> Object first(final Flow<? extends T> source, final gc.d_2<? super T> continuation) {
        return FirstImpl.first(source, continuation);
    }
}
