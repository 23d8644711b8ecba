package app.country

/**
 * A map position as the countries_locations resource holds it, in degrees.
 */
data class GeoPoint(val latitude: Double, val longitude: Double)
