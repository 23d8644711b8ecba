package app.country

import com.google.gson.annotations.SerializedName

/**
 *  @property tel dial prefix
 */
internal data class CountryJson(
    @SerializedName("iso") var code: String?,
    @SerializedName("tel") var tel: String?,
    @SerializedName("location") var location: GeoPoint?,
    @SerializedName("locations") var locations: List<GeoPoint>?
)
