/*
 * One page of friend requests, with total, page, limit and optional links.
 */
package tracker.tech.library.network.models

data class ResponseFriendRequests(
    val total: Int,
    val page: Int,
    val limit: Int,
    val links: Links?,
    val data: List<ApiFriendRequest>,
    val success: Boolean
)
