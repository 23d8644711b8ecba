/*
 * Response carrying the created friend request and a success flag.
 */
package tracker.tech.library.network.models

data class ResponseCreateFriendRequest(
    override val data: ApiFriendRequest,
    override val success: Boolean
) : BaseResponse<ApiFriendRequest>
