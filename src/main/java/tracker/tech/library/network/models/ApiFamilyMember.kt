/*
 * Gson model of a family member; SerializedName maps snake_case keys such as friend_user, and
 * name, phone and distance may be null.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class ApiFamilyMember(
    val id: Long,
    val user: Long,
    @SerializedName("friend_user") val memberUser: FamilyMemberUser,
    val name: String?,
    val phone: String?,
    @SerializedName("avatar_icon_id") val avatarIconId: Int,
    @SerializedName("distance") val distance: Int?,
)
