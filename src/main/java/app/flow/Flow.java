package app.flow;

import ec.v_2;

public interface Flow<T> {
    /**
     * Sends this flow's values to collector and passes continuation through to it.
     */
    public Object collect(final FlowCollector<? super T> collector, final gc.d_2<? super v_2> continuation);
}
