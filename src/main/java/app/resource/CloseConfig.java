package app.resource;

/**
 * How a closeable is to be closed. NoOpCloseable takes one and needs nothing from it.
 */
public final class CloseConfig {
}
