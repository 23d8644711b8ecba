/*
 * Gson model of one image record; SerializedName maps the snake_case JSON keys onto the
 * size-variant properties.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * Only the image URL fields are nullable.
 */
data class ApiImage(
    val id: Long,
    val uid: String,
    val main: Boolean,
    val image: String?,
    @SerializedName("image_normal")
    val imageNormal: String?,
    @SerializedName("image_small")
    val imageSmall: String?,
    @SerializedName("image_medium")
    val imageMedium: String?,
    @SerializedName("image_large")
    val imageLarge: String?
)
