/*
 * Pulses a view endlessly by alternating two 500 ms scale animations, shrinking from full size to
 * 0.9 and growing back, around the view's centre. Each half starts the other from its end
 * listener, so the loop runs until cancelAnimation removes that listener before clearing. The
 * object gives the same calls taking the view as an argument.
 */
package app.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

private fun shrinkAnimation(itemView: View) {
    val animation = createScaleAnimation(false, itemView) {
        growAnimation(itemView)
    }

    itemView.startAnimation(animation)
}

private fun growAnimation(itemView: View) {
    val animation = createScaleAnimation(true, itemView) {
        shrinkAnimation(itemView)
    }

    itemView.startAnimation(animation)
}

fun View.cancelAnimation() {
    // Without its listener, the cleared half does not start the next one.
    animation?.setAnimationListener(null)
    clearAnimation()
}

/**
 * Always begins with the shrink half, from scale 1 to 0.9.
 */
fun View.restartPulse() {
    shrinkAnimation(this)
}

private fun createScaleAnimation(
    grow: Boolean,
    view: View,
    onEnd: VoidCallback
): ScaleAnimation {
    // For grow this gives 0.9 to 1 on both axes; for shrink, 1 to 0.9.
    val scale1 = if (grow) 0.9f else 1f
    val scale2 = if (grow) 1f else 0.9f
    val animation = ScaleAnimation(
        scale1,
        scale2,
        scale1,
        scale2,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    )
    animation.duration = 500
    // Keeps the last scale on screen until the next half starts.
    animation.fillAfter = true
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }

        // Clears the finished half before onEnd starts the opposite one on the same view.
        override fun onAnimationEnd(animation: Animation?) {
            view.clearAnimation()
            onEnd.invoke()
        }
    })

    return animation
}

/**
 * The pulse helpers in the form the paywalls call them.
 */
object AnimationUtils2 {
    fun cancelAnimation(view: View) = view.cancelAnimation()

    fun restartPulse(view: View) = view.restartPulse()
}
