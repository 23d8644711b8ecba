package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * Gson request body for subscribing to another user's place; the two flags choose which arrive and
 * leave messages are received.
 */
data class RequestSubscribeToPlace(
    @SerializedName("subscriber")
    val userId: Long,    //owner UserId
    @SerializedName("subscribed_to")
    val subscribeUserId: Long,    //subscribe to this UserId
    @SerializedName("place")
    val placeId: Long,    //PlaceId
    @SerializedName("is_arrive_allowed")
    val isArrives: Boolean,    //To receive "arrives" messages
    @SerializedName("is_leave_allowed")
    val isLeaves: Boolean    //To receive "leaves" messages
)
