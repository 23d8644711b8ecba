/*
 * Gson fills this model from a family member's JSON record, with snake_case keys renamed through
 * SerializedName. Every field except id is declared nullable.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class ResponceMyFamilyUser(
    val id: Long,
    val name: String?,
    @SerializedName("avatar_image") val avatarImage: ApiImage?,
    val phone: String?,
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("firebase_token") val firebaseToken: String?,
    val email: String?,
    @SerializedName("is_premium") val premium: Boolean?,
    @SerializedName("battery_percentage") val batteryPercentage: Int?,
    @SerializedName("invite_code") val inviteCode: String?,
    @SerializedName("last_location") val lastLocation: ApiLocation?,
    val places: List<ApiPlace>?
){
    /**
     * Returns the avatar's image value, or null when the response carried no avatar object.
     */
    fun getAvatarImageSafe(): String? {
        return avatarImage?.image
    }
}
