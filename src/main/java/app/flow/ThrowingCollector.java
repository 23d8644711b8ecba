package app.flow;

import ec.v_2;

public final class ThrowingCollector implements FlowCollector<Object> {
    public Throwable e;

    @Override
    public Object emit(Object value, final gc.d_2<? super v_2> continuation) {
        // Every emit throws the stored e, checked or not; if e is null, the throw raises
        // NullPointerException.
        throw sneakyThrow(this.e);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
