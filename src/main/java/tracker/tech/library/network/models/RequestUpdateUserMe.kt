/*
 * Request body with optional name, phone and Firebase token for updating the current user.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class RequestUpdateUserMe(
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("firebase_token")
    val firebaseToken: String? = null,
)
