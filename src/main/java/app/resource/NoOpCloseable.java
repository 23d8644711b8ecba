package app.resource;

import java.io.Closeable;

/**
 * Every instance does nothing on close, so closing it any number of times has no effect.
 */
public final class NoOpCloseable implements Closeable {
    private static final NoOpCloseable EMPTY = new NoOpCloseable(false, null);

    private NoOpCloseable(boolean flag, CloseConfig state) {
    }

    /**
     * Ignores both arguments and always returns the shared instance.
     */
    public static NoOpCloseable of(boolean flag, CloseConfig config) {
        return EMPTY;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }
}
