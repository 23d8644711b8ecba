/*
 * Holds only a success flag and, unlike its neighbours, implements no base interface.
 */
package tracker.tech.library.network.models

data class ResponseOK(val success:Boolean)
