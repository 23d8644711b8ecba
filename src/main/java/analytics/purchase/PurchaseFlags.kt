/*
 * True only for the exact string "1"; null gives false.
 */
package analytics.purchase

internal val String?.isFlag get() = this == "1"
