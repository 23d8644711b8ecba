/*
 * Singleton (Int) -> Unit callback that ignores its argument entirely.
 */
package family.tracker.my.activities.main

internal object IntCallbackNoOp : (Int) -> Unit {
    override fun invoke(value: Int) {

    }
}
