/*
 * Holds next and previous link strings, both declared non-null.
 */
package tracker.tech.library.network.models

data class Links(val next: String, val previous: String)
