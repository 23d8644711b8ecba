package app.util

/**
 * A callback with no argument and no result (what VoidCallbackNoOp implements).
 */
typealias VoidCallback = () -> Unit

/**
 * A callback handed one value (what IntCallbackNoOp implements for Int).
 */
typealias BodyHandler<T> = (T) -> Unit
