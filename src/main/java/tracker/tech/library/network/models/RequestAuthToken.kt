/*
 * Request body carrying the device id and an optional Firebase token, which defaults to null.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class RequestAuthToken(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("firebase_token") val firebaseToken: String? = null
)
