/*
 * Registration request body. The secondary constructor supplies the device type and phone model,
 * so callers pass only user and device fields.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName
import app.core.DeviceUtils

data class RequestRegistration(
    val name: String?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("phone_model") val phoneModel: String,
    @SerializedName("time_zone") val timeZone: Int = 0,
    @SerializedName("phone") val phoneNumber: String?
) {

    /**
     * A null name becomes an empty string. The !! throws if DeviceUtils.getDeviceInfo returns
     * null.
     */
    constructor(name: String?, deviceId: String, phoneNumber: String?, timeZone: Int) : this(
        name ?: "",
        deviceId,
        "1",
        DeviceUtils.getDeviceInfo()!!,
        timeZone,
        phoneNumber
    )
}
