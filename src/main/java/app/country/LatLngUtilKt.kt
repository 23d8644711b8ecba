/*
 * Copies a GeoPoint's latitude and longitude into a Maps LatLng.
 */
package app.country

import com.google.android.gms.maps.model.LatLng

@JvmName("toLatLng")
internal fun GeoPoint.toLatLng(): LatLng = LatLng(latitude, longitude)
