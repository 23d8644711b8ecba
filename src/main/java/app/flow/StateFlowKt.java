package app.flow;

import app.undelivered.h0_2;

public final class StateFlowKt {
    public static final <T> StateFlow<T> createStateFlow(T _value) {
        // Null is replaced by dd.h_2.a, so StateFlowImpl never receives a null initial value.
        if (_value == null) {
            _value = (T) dd.h_2.a;
        }
        return new StateFlowImpl<T>(_value);
    }

    private static final h0_2 none = new h0_2("NONE");

    public static final h0_2 getNone() {
        return none;
    }

    private static final h0_2 pending = new h0_2("PENDING");

    public static final h0_2 getPending() {
        return pending;
    }
}
