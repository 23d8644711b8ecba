/*
 * Carries one page of ApiPlace results, with total, page, limit and nullable links, through
 * ResponseBaseList.
 */
package tracker.tech.library.network.models

data class ResponseMyPlaces(
        override  val total: Int,
        override val page: Int,
        override val limit: Int,
        override val links: Links?,
        override val data: List<ApiPlace>,
        override val success: Boolean
) : ResponseBaseList<ApiPlace>
