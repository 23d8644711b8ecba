/*
 * Carries one page of PlaceSubscription items, with paging counts and nullable links, in the same
 * ResponseBaseList shape as ResponseMyPlaces.
 */
package tracker.tech.library.network.models

data class ResponsePlaceSubscriptions (
    override val data: List<PlaceSubscription>,
    override val success: Boolean,
    override val total: Int,
    override val page : Int,
    override val limit : Int,
    override val links: Links?
): ResponseBaseList<PlaceSubscription>
