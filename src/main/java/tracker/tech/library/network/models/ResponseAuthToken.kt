/*
 * Auth result holding the access token and whether the account is new, read from JSON is_new.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class ResponseAuthToken(
    val accessToken: String,
    @SerializedName("is_new") val isNew: Boolean,
)
