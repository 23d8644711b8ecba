/*
 * Period helpers; isZero also returns true for a null period.
 */
package app.billing

import java.util.concurrent.TimeUnit

fun Period.toMillis(): Long {
    return TimeUnit.DAYS.toMillis(days.toLong())
}

fun Period?.isZero(): Boolean {
   return this == null || years == 0 && months == 0 && days == 0
}
