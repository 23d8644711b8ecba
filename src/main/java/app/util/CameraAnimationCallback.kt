package app.util

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.GoogleMap

/**
 * Runs onDone once a camera animation ends, after holding the camera still for delayMillis.
 * A cancelled animation moves on too, so a chain of steps always reaches its end.
 */
class CameraAnimationCallback(
    private val delayMillis: Int,
    private val onDone: VoidCallback
) : GoogleMap.CancelableCallback {

    constructor(onDone: VoidCallback) : this(0, onDone)

    override fun onFinish() {
        done()
    }

    override fun onCancel() {
        done()
    }

    private fun done() {
        if (delayMillis > 0) {
            Handler(Looper.getMainLooper()).postDelayed({ onDone.invoke() }, delayMillis.toLong())
        } else {
            onDone.invoke()
        }
    }
}

/**
 * This many density-independent pixels in screen pixels.
 */
fun Int.toPixels(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
