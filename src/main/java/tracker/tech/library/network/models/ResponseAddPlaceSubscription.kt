/*
 * Response holding the created place subscription plus a success flag.
 */
package tracker.tech.library.network.models

class ResponseAddPlaceSubscription(
    override val data: PlaceSubscription,
    override val success: Boolean
): BaseResponse<PlaceSubscription>
