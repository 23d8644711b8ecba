package app.flow;

import ec.v_2;

final class FlowBuilder {
    /**
     * The block runs again on each collectSafely call of the returned SafeFlow.
     */
    public static final <T> Flow<T> create(final oc.p_2<? super FlowCollector<? super T>, ? super gc.d_2<? super v_2>, ? extends Object> block) {
        return new SafeFlow<T>(block);
    }
}
