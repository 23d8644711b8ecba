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
) {
    // The same three fields under the names the Java callers read.
    val isoCode: String get() = mCountryIso
    val dialCode: String get() = mDialPrefix
    val flagResId: Int get() = mImageId
    val iso: String get() = mCountryIso
    val dialPrefix: String get() = mDialPrefix
    val imageId: Int get() = mImageId
}
