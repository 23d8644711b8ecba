/*
 * One page of timeline entries with total, page, limit, optional links and success flag, via
 * ResponseBaseList.
 */
package tracker.tech.library.network.models

data class ResponseGetTimeLines(
    override val total: Int,
    override val page: Int,
    override val limit: Int,
    override val links: Links?,
    override val data: List<ApiTimeLine>,
    override val success: Boolean
): ResponseBaseList<ApiTimeLine>
