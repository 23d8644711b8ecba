package app.billing

/**
 * A billing period (trial, intro or renewal) in years, months and days.
 */
interface Period {
    val years: Int
    val months: Int
    val days: Int
}
