/*
 * Runs a handler on an element that was never delivered and turns anything it throws into an
 * UndeliveredElementException, which reportUndelivered passes to the coroutine context's exception
 * handling.
 */
package app.undelivered

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

fun <E> createCancelHandler(handler: (E) -> Unit, element: E, context: CoroutineContext): (Throwable) -> Unit =
    { value -> reportUndelivered(handler, element, context) }

fun <E> reportUndelivered(handler: (E) -> Unit, element: E, coroutineContext: CoroutineContext) {
    val exception = invokeUndeliveredHandler(handler, element) ?: return
    handleCoroutineException(coroutineContext, exception)
}

fun <E> invokeUndeliveredHandler(handler: (E) -> Unit, element: E, reuse: UndeliveredElementException? = null): UndeliveredElementException? {
    return try {
        handler(element)
        reuse
    } catch (e: Throwable) {
        // A fresh exception is built when there is nothing to reuse or the same cause repeats;
        // otherwise the new throw is attached as suppressed to the reused exception.
        if (reuse == null || reuse.cause === e) {
            UndeliveredElementException("Exception in undelivered element handler for $element", e)
        } else {
            reuse.addSuppressed(e)
            reuse
        }
    }
}
