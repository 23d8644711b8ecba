@file:JvmName("ApiPlaceKt")

package tracker.tech.library.network.models

import app.core.Logger

private const val TAG: String = "ApiPlace"

/**
 * `ApiPlace` modelini `Place` modeline dönüştürür.
 * `user`, `lat` veya `lng` eksikse kayıt loglanır ve `null` döner; `radius` yoksa 80.0 kullanılır.
 */
fun ApiPlace.asPlace(): Place? {
    // Each property is read once, so the null check and the Place call see the same values.
    val userId = user
    val latitude = lat
    val longitude = lng
    if (userId == null || latitude == null || longitude == null) {
        Logger.info(TAG, "asPlace: skip place $this")
        return null
    }
    val radiusValue = radius ?: 80.0
    return Place(id, userId, latitude, longitude, radiusValue, name)
}
