package app.flow;

import ec.v_2;

final class SafeFlow<T> extends AbstractFlow<T> {

    private final oc.p_2<FlowCollector<? super T>, gc.d_2<? super v_2>, Object> block;

    public SafeFlow(final oc.p_2<? super FlowCollector<? super T>, ? super gc.d_2<? super v_2>, ? extends Object> block) {
        this.block = (oc.p_2<FlowCollector<? super T>, gc.d_2<? super v_2>, Object>) (oc.p_2) block;
    }

    @Override
    public Object collectSafely(final FlowCollector<? super T> collector, final gc.d_2<? super v_2> continuation) {
        final Object c = this.block.c(collector, continuation);
        // Same rule as emitAll: hc.b_2.d() passes through and any other result becomes v_2.a.
        return (c == hc.b_2.d()) ? c : v_2.a;
    }
}
