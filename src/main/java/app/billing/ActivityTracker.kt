package app.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Tracks current Activity.
 * Requires application context to work correctly.
 *
 * WARNING!
 * Tracker have not to hold activity instance, tracker must be longer than wrapped activity to prevent leaks
 */
class ActivityTracker(activity: Activity? = null) : Application.ActivityLifecycleCallbacks,
    ActivityProvider {

    /**
     * Holds only a weak reference, so a finished activity can be collected; after that getActivity
     * returns null.
     */
    private var activityRef = WeakReference(activity)

    override fun getActivity(): Activity? {
        return activityRef.get()
    }

    /**
     * Until this is called, the tracker knows only the activity passed to the constructor.
     */
    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * The most recently resumed activity wins. Pause, stop and destroy do not clear the reference.
     */
    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
