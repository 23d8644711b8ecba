/*
 * Gson model of a friend request; userWithPhoneExistSafe treats a missing or null
 * is_user_with_phone_exist as false.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class ApiFriendRequest(
    val id: Long,
    @SerializedName("user") val user: FamilyMemberUser?,
    val code: String,
    val name: String?,
    val phone: String?,
    @SerializedName("is_user_with_phone_exist") val userWithPhoneExist: Boolean?,
) {
    val userWithPhoneExistSafe: Boolean
        get() = userWithPhoneExist ?: false
}
