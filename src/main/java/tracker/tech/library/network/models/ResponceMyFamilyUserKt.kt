/*
 * Extensions that convert a family-member response, exposed to Java as ResponceMyFamilyUserKt.
 */
@file:JvmName("ResponceMyFamilyUserKt")

package tracker.tech.library.network.models

/**
 * Turns a percent into a fraction, so 85 gives 0.85; a missing battery value gives -1.0.
 */
fun ResponceMyFamilyUser.getBatteryPercentOrDefault(): Double {
    return batteryPercentage?.toDouble()?.div(100) ?: -1.0
}
/**
 * Returns null when there is no location; places are set after construction through apply.
 */
fun ResponceMyFamilyUser.asLastLocation(): LastLocation? {
    if(this.lastLocation != null)
        return LastLocation(
            id.toString(),
            lastLocation.lat,
            lastLocation.lng,
            getBatteryPercentOrDefault(),
            this.name,
            this.avatarImage?.image,
            lastLocation.createdAt
            ).apply { places = this@asLastLocation.places?.asUserPlaces() }
    return null
}
