/*
 * Gson-mapped record of one subscriber's permission to get arrive and leave events for a place
 * owned by another user. The companion helpers work on a list of these records: three look up by
 * the followed user's id, and replaceOrAdd upserts by record id.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName
import app.core.Logger

data class PlaceSubscription(
    val id: Long,
    @SerializedName("subscriber") val subscriberUserId: Long,
    @SerializedName("subscribed_to") val subscribedToUserId: Long,
    @SerializedName("place") val placeId: Long,
    @SerializedName("is_arrive_allowed") val arriveAllowed: Boolean,
    @SerializedName("is_leave_allowed") val leaveAllowed: Boolean
) {
    companion object {
        fun getByUserId(list: List<PlaceSubscription>, userId: Long): PlaceSubscription? {
            // Returns only the first match, or null when no record targets the user.
            return list.firstOrNull { it.subscribedToUserId == userId }
        }

        fun isArriveAllowed(list: List<PlaceSubscription>, userId: Long): Boolean {
            // Checks every record for the user, so the result can differ from the flag on the
            // record getByUserId returns.
            return list.any { it.arriveAllowed && it.subscribedToUserId == userId }
        }

        fun isLeaveAllowed(list: List<PlaceSubscription>, userId: Long): Boolean {
            return list.any { it.leaveAllowed && it.subscribedToUserId == userId }
        }

        fun replaceOrAdd(list: ArrayList<PlaceSubscription>, item: PlaceSubscription) {
            Logger.debug("PlaceSubscription", "replaceOrAdd: initial size ${list.size} ")
            val sameItemIndex = list.indexOfFirst { it.id == item.id }
            // Only the first record with the same id is removed, and the new item is appended, so
            // a replaced record moves to the end of the list.
            if (sameItemIndex > -1) list.removeAt(sameItemIndex)
            list.add(item)
            Logger.debug("PlaceSubscription", "replaceOrAdd: after size ${list.size} ")
        }
    }
}
