/*
 * Singleton () -> Unit callback whose invocation does nothing at all.
 */
package family.tracker.my.activities.main

internal object VoidCallbackNoOp : () -> Unit {
    override fun invoke() {

    }
}
