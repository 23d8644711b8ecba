/*
 * Android service, both bound and started, that runs location tracking in the foreground. onCreate
 * loads the preferences and the geofence manager first, because tracker creation and every start
 * command depend on them. A "foreground" action posts the notification, creates the shared tracker
 * once, starts it and listens for power-save-mode changes, which reach the geofence manager. Each
 * start command then checks the location permission, the location setting and the stored user id.
 * onDestroy stops the tracker and removes the listener.
 */
package tracker.tech.library.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import android.util.Log


import app.core.AppPreferences
import app.core.Logger
import app.core.NotificationHelper
import app.core.Preferences

import app.geofence.GeofenceManager
import app.geofence.LocationService
import app.geofence.LocationServiceBase

import app.location.LocationChecks
import app.location.ServiceLocator

class ServiceTest : Service() {

    companion object {
        /**
         * Kept in the companion object, so one tracker outlives service instances and is reused;
         * getTracker returns null until the first goForeground.
         */
        private var tracker: LocationServiceBase? = null

        private val foregroundAction = "foreground"

        private val startAction = "start"

        fun getTracker(): LocationServiceBase? = tracker
    }

    private val binder: IBinder = LocalBinder()
    private var foreground = false

    private var locationController: GeofenceManager? = null
    private var config: Preferences? = null

    private var powerSaveModeReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            locationController?.onPowerSaverModeChanged()
        }
    }

    /**
     * Pairs each register with one unregister, since unregistering a receiver that was never
     * registered throws IllegalArgumentException, which the catch below logs.
     */
    private var powerSaverReceiverRegistered = false

    private fun loadDependencies() {
        config = AppPreferences.getInstance(applicationContext)
        locationController = ServiceLocator.getInstance().components.getGeofenceManager()
    }

    private fun createTracker() {
        if (tracker == null) {
            tracker = LocationService(applicationContext, config, locationController)
        }
    }

    private fun updatePowerSaverReceiver(register: Boolean) {
        try {
            if (register && !powerSaverReceiverRegistered) {
                powerSaverReceiverRegistered = true
                registerReceiver(powerSaveModeReceiver, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
            } else if (!register && powerSaverReceiverRegistered) {
                powerSaverReceiverRegistered = false
                unregisterReceiver(powerSaveModeReceiver)
            }
        } catch (exception: IllegalArgumentException) {
            Logger.logError(
                "ServiceTest",
                "Exception occurred while registerPowerSaverModeReceiver($register): $exception",
                exception
            )
        }
    }

    // Logging is disabled.
    private fun log(message: String?) {
    }

    /**
     * stopForeground(true) also removes the foreground notification before the tracker is stopped.
     */
    private fun stopTracking() {
        foreground = false
        stopForeground(true)
        tracker?.stop()
    }

    fun goForeground() {
        log("Going foreground")
        foreground = true
        startForeground(
            1999099,
            NotificationHelper.createForegroundNotification(applicationContext),
        )
        // Runs after startForeground; an existing tracker is kept and only started again.
        createTracker()
        tracker?.start()

        updatePowerSaverReceiver(true)

        ServiceLocator.getInstance().components.onForegroundStarted()
    }

    fun stopSelfService() {
        Logger.info("ServiceTest", "Self stopping LocationService")
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder {
        Log.d("ServiceTest", "onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("ServiceTest", "onCreate")
        loadDependencies()
        foreground = false
    }

    /**
     * The try covers super.onDestroy too, so an exception from any step is printed rather than
     * thrown.
     */
    override fun onDestroy() {
        Log.d("ServiceTest", "onDestroy")
        try {
            log("Service onDestroy")
            stopTracking()
            updatePowerSaverReceiver(false)
            super.onDestroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (action == startAction) {
            log("Service started")
        } else if (action == foregroundAction) {
            goForeground()
        } else {
            log(action ?: "Empty action intent")
        }
        // Without background permission the geofence manager is reset and the service stops
        // itself. START_REDELIVER_INTENT asks the system to resend the last intent if it restarts
        // the service. The !! depends on onCreate having filled locationController first.
        if (!LocationChecks.hasBackgroundLocationPermission(applicationContext)) {
            Logger.logError("ServiceTest", "Location Permission unavailable, startLocation failed", null)
            locationController!!.onReset()
            stopSelfService()
            return START_REDELIVER_INTENT
        }
        // With location turned off the manager is only reset; the service keeps running.
        if (!LocationChecks.isLocationSettingEnabled(applicationContext)) {
            locationController!!.onReset()
        }
        // No stored user id means nothing to track, so the service stops.
        if (config!!.getUserId() == null) {
            stopSelfService()
            return START_REDELIVER_INTENT
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Lets clients in the same process reach this service instance directly through the binder.
     */
    inner class LocalBinder : Binder() {
        fun getService(): ServiceTest = this@ServiceTest
    }
}
