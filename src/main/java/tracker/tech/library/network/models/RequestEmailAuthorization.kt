package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the dashboard login: the account's email and password, and the device signing in.
 */
data class RequestEmailAuthorization(
    val email: String,
    val password: String,
    @SerializedName("device_id") val deviceId: String
)
