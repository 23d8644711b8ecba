package app.flow;

import ec.v_2;

public interface FlowCollector<T> {
    /**
     * Callers compare the returned Object with hc.b_2.d() before treating the emit as done.
     */
    public Object emit(T value, final gc.d_2<? super v_2> continuation);
}
