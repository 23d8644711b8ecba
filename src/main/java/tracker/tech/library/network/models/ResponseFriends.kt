/*
 * One page of friends as family members, with paging totals and optional links through
 * ResponseBaseList.
 */
package tracker.tech.library.network.models

class ResponseFriends(
    override val data: List<ApiFamilyMember>,
    override val success: Boolean,
    override val total: Int,
    override val page: Int,
    override val limit: Int,
    override val links: Links?
) : ResponseBaseList<ApiFamilyMember>
