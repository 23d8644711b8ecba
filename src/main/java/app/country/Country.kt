package app.country

import com.google.android.gms.maps.model.LatLng

/**
 * Both coordinate fields stay null when no matching location data exists.
 */
data class Country(
    val mCountryName: String,
    val mCountryIso: String,
    val mDialPrefix: String,
    val mImageId: Int,
    val location: LatLng?,
    val locations: List<LatLng>?
)
