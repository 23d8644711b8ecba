package app.analytics

import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/**
 * The value reported for a trial start: a trial is free, so its amount is zero, in the currency of
 * the user's locale.
 */
object TrialPurchase {
    @JvmStatic
    fun amount(): BigDecimal = BigDecimal.ZERO

    @JvmStatic
    fun currency(): Currency = Currency.getInstance(Locale.getDefault())
}
