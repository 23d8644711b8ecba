/*
 * One legacy countries entry: iso and prefix, empty when absent.
 */
package app.country

internal data class CountryJsonSimple(val iso: String, val dialPrefix: String)
