/*
 * Holds a years, months and days period with value equality, parsed from ISO-8601-style duration
 * text such as "P1Y2M3W4D". parse matches the whole text against one regex and applies an optional
 * leading sign to every component. It folds weeks into days at seven per week and checks each
 * multiply and add for int overflow. parseOrNull wraps parse for callers that want null instead of
 * an exception.
 */
package app.billing3

import app.billing.Period
import java.util.regex.Pattern

class BillingPeriod(
    override val years: Int,
    override val months: Int,
    override val days: Int
) : Period {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingPeriod) return false

        if (years != other.years) return false
        if (months != other.months) return false
        if (days != other.days) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold, so (1, 2, 3) hashes to (1*31+2)*31+3 = 1026, and equal
     * periods get equal hashes.
     */
    override fun hashCode(): Int {
        var result = years
        result = 31 * result + months
        result = 31 * result + days
        return result
    }

    override fun toString(): String {
        return "GoogleBillingPeriod(years=$years, months=$months, days=$days)"
    }

    companion object {
        /**
         * Each of Y, M, W and D is optional and may carry its own sign, and a further sign may
         * precede P. CASE_INSENSITIVE lets "p1y" match too.
         */
        private val pattern = Pattern.compile(
            "([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
            Pattern.CASE_INSENSITIVE
        )

        private val zero: BillingPeriod = BillingPeriod(0, 0, 0)

        private fun create(years: Int, months: Int, days: Int): BillingPeriod {
            // The bitwise OR is zero only when all three values are zero, so every zero period
            // shares one instance, while equals still compares by value.
            return if ((years or months or days) == 0) zero else BillingPeriod(years, months, days)
        }

        fun parse(text: CharSequence): BillingPeriod {
            val matcher = pattern.matcher(text)
            // matches() requires the whole text to fit, so trailing text such as "P1Yx" falls
            // through to the throw below.
            if (matcher.matches()) {
                // The leading sign multiplies every component, so "-P1Y-2M" gives years -1 and
                // months 2.
                val sign = if ("-" == matcher.group(1)) -1 else 1
                val yearsStr = matcher.group(2)
                val monthsStr = matcher.group(3)
                val weeksStr = matcher.group(4)
                val daysStr = matcher.group(5)

                // "P" alone matches the regex but has no groups, so it is rejected here.
                if (yearsStr != null || monthsStr != null || weeksStr != null || daysStr != null) {
                    try {
                        val years = parseGroup(text, yearsStr, sign)
                        val months = parseGroup(text, monthsStr, sign)
                        val weeks = parseGroup(text, weeksStr, sign)
                        // Weeks become days, so "P1W3D" gives days 3 + 1*7 = 10.
                        val days = addExact(parseGroup(text, daysStr, sign), multiplyExact(weeks, 7))
                        return create(years, months, days)
                    } catch (ex: NumberFormatException) {
                        throw RuntimeException("Text cannot be parsed to a Period: $text")
                            .initCause(ex)
                    }

                }
            }
            throw RuntimeException("Text cannot be parsed to a Period: $text")
        }

        fun parseOrNull(text: CharSequence): BillingPeriod? {
            // Empty text gives null without trying parse. Any RuntimeException, including
            // ArithmeticException from the week and day sum, is printed and becomes null.
            return if (text.isNotEmpty()) {
                try {
                    parse(text)
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    null
                }
            } else null
        }

        private fun addExact(i1: Int, i2: Int): Int {
            val value = i1 + i2
            // Overflow happened when both operands share a sign but the result's sign differs,
            // e.g. Int.MAX_VALUE + 1 wraps to a negative.
            if ((i1 xor value) < 0 && (i1 xor i2) >= 0) {
                throw ArithmeticException("Addition overflows an int: $i1 + $i2")
            }
            return value
        }

        private fun multiplyExact(x: Int, y: Int): Int {
            // The product is computed in Long and kept only if it survives the round trip to Int.
            val r = x.toLong() * y.toLong()
            val ir = r.toInt()
            if (ir.toLong() != r) {
                throw ArithmeticException("Multiplication overflows an int: $x * $y")
            }
            return ir
        }

        private fun parseGroup(text: CharSequence, group: String?, sign: Int): Int {
            return group?.let {
                try {
                    // Negating can still overflow: "-2147483648" times a sign of -1 does not fit
                    // in an int.
                    multiplyExact(group.toInt(), sign)
                } catch (ex: ArithmeticException) {
                    throw RuntimeException("Text cannot be parsed to a Period: $text")
                        .initCause(ex)
                }
            } ?: 0
        }
    }
}
