package app.flow;

import ec.v_2;

final class EmitAllImpl {
    public static final <T> Object emitAll(final FlowCollector<? super T> collector, final Flow<? extends T> flow, final gc.d_2<? super v_2> continuation) {
        FlowKt.ensureActive(collector);
        final Object collect = flow.collect(collector, continuation);
        // Only the hc.b_2.d() result is passed through; any other result becomes v_2.a.
        return (collect == hc.b_2.d()) ? collect : v_2.a;
    }
}
