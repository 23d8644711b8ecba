@file:JvmName("ApiLocationKt")

package tracker.tech.library.network.models

import app.core.TimeUtil
import java.util.Date

/**
 * `created_at` metnini `TimeUtil.parse` ile `Date`'e çevirir.
 */
fun ApiLocation.getCreatedAtTime(): Date = TimeUtil.parse(createdAt)
