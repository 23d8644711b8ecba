/*
 * Drives a map screen that shows this device and other users at their last known locations, plus
 * the places attached to those locations. Network results arrive through the two callback classes.
 * UserListCallback rebuilds the shared user and location lists, merges in the device's own stored
 * fix, and passes both to the view; the view then calls showLocations or updateLastLocation with a
 * GoogleMap to draw them. Each user marker first gets a generated icon and is redrawn when its
 * avatar bitmap arrives from memory, a cached file or a Glide download, through the SimpleTarget
 * classes below, which also fill the cache. Markers are tagged with user ids so one user's markers
 * can later be found and replaced.
 */
package family.tracker.my.activities.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.fragment.app.Fragment
import tracker.location.model.ApiResponse
import tracker.location.model.SdkError
import base.BasePresenter
import app.bitmap.BitmapCache
import app.callback.HTrackCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import app.core.AppPreferences
import app.core.Logger
import app.core.TimeUtil
import family.tracker.my.R
import map.BoundsHelper
import map.EmptyOverlay
import map.MapOverlay
import places.PlaceLabel
import tracker.tech.library.network.FamilyNetworkManager
import tracker.tech.library.network.models.LastLocation
import tracker.tech.library.network.models.RequestListLocations
import tracker.tech.library.network.models.ResponceListLocations
import tracker.tech.library.network.models.UserInfo
import tracker.tech.library.network.models.UserPlace
import tracker.tech.library.network.models.UserWithLocation
import ui.MapView
import app.util.AppUtils
import app.util.ImageUtils
import app.util.MapMarkers
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LocationMapPresenter(private val context: Context) : BasePresenter<MapView>() {
    companion object {
        val TAG: String = LocationMapPresenter::class.java.simpleName
    }

    /**
     * Exposed as List but always created as ArrayList, because the callbacks cast it back to
     * ArrayList to clear and refill it in place; assigning any other List type would make those
     * casts throw.
     */
    var userInfoList: List<UserInfo> = ArrayList()
        private set
    var lastLocations: List<LastLocation> = ArrayList()
        private set
    /**
     * Holds the user-id-tagged markers drawn by showLocations and updateLastLocation; the
     * own-device locator marker in userMarker is kept apart and never added here.
     */
    var markers: List<Marker> = ArrayList()
        private set
    var userMarker: Marker? = null
        private set

    private var mapOverlay: MapOverlay
    private var boundsHelper: BoundsHelper
    val iconCache: BitmapCache = BitmapCache(context)
    /**
     * Set once the camera has been fitted, so later showLocations calls keep the user's pan and
     * zoom unless fitToMap is true; reset to false when the map cannot animate yet.
     */
    private var hasFitBounds: Boolean = false

    init {
        mapOverlay = MapOverlay(context)
        boundsHelper = BoundsHelper(context)
    }

    fun getUsers(): List<UserInfo> = userInfoList

    fun refreshState() {
        view?.showLoading()
        view?.hideLoading()
    }

    fun loadHistory(userId: String?) {
        loadLocationHistory(userId, 1)
    }

    /**
     * The window ends now and starts (days - 1) whole days earlier, so days = 3 gives a start
     * 172,800,000 ms before the end, and days = 1 gives start equal to end. The day length is an
     * Int but is multiplied by the Long (days - 1), so the product cannot overflow Int. Nothing is
     * requested while the view or its fragment is absent.
     */
    fun loadLocationHistory(userId: String?, days: Long) {
        val now = System.currentTimeMillis()
        val endAt = Date(now)
        val startAt = Date(now - (days - 1) * (24 * 60 * 60 * 1000))
        val request = RequestListLocations(userId, TimeUtil.format(startAt), TimeUtil.format(endAt))
        view?.fragment?.let { fragment ->
            FamilyNetworkManager.getInstance(context)
                .getLocationTimeLines(request, LocationListCallback(fragment, this))
        }
    }

    /**
     * The device's displayName doubles as its user id here, and must be non-null because
     * populateUserList asserts it with !!.
     */
    fun loadLocations(refresh: Boolean) {
        val deviceId = AppPreferences.getInstance(context).displayName
        val deviceIcon = AppPreferences.getInstance(context).icon

        view?.fragment?.let { fragment ->
            val callback = UserListCallback(fragment, this, deviceId, deviceIcon, refresh)
            // On a first load the callback is fed an empty result before the network call, so the
            // view at once shows the own-device entry (with its locally stored fix) instead of
            // waiting for the server.
            if (!refresh) callback.onSuccess(ApiResponse(UserWithLocation(emptyList(), emptyList())))
            FamilyNetworkManager.getInstance(context).getUserWithLocations(callback)
        }
    }

    private class UserListCallback(fragment: Fragment, private val presenter: LocationMapPresenter, private val userId: String?, private val icon: String?, private val refresh: Boolean) : HTrackCallback<UserWithLocation>(fragment) {

        override fun onSuccess(response: ApiResponse<UserWithLocation>) {
            populateUserList(response.data as UserWithLocation)
        }

        /**
         * After reporting the error the lists are still rebuilt from an empty result, leaving only
         * the own-device entry rather than stale users.
         */
        override fun onError(response: SdkError) {
            Logger.logError(MainMapFragment.TAG, response.message, null)

            presenter.view?.showError(response)

            // show blank everything
            populateUserList(UserWithLocation(emptyList(), emptyList()))
        }

        /**
         * Does nothing while the view is detached, so the shared lists keep their previous
         * contents in that case.
         */
        private fun populateUserList(userWithLocation: UserWithLocation) {
            val view = presenter.view ?: return

            // Emptiness is judged on the server's list alone; the own-device entry added below is
            // not counted.
            if (userWithLocation.userInfoList.size < 1) {
                view.showEmpty()
            } else {
                view.hideEmpty()
            }

            (presenter.userInfoList as ArrayList<UserInfo>).clear()

            // The own entry always goes first in userInfoList, labelled with the R.string.i text
            // and carrying the phone and icon from preferences.
            val me = UserInfo(userId, presenter.context.resources.getString(R.string.i))
            me.phone = AppPreferences.getInstance(presenter.context).phone
            me.icon = icon
            (presenter.userInfoList as ArrayList<UserInfo>).add(me)
            (presenter.userInfoList as ArrayList<UserInfo>).addAll(userWithLocation.userInfoList)
            (presenter.lastLocations as ArrayList<LastLocation>).clear()
            (presenter.lastLocations as ArrayList<LastLocation>).addAll(userWithLocation.lastLocationList)
            // Runs before the view is told anything, so the device's own latest stored fix
            // overwrites or joins the server locations that showUsers and showLocations receive.
            presenter.updateLocalLocation(userId!!)

            view.showUsers(presenter.userInfoList, presenter.lastLocations)
            // A refresh passes fitToMap = false so the camera is left where the user put it.
            view.showLocations(presenter.lastLocations, !refresh)
        }
    }

    private class LocationListCallback(fragment: Fragment, private val presenter: LocationMapPresenter) : HTrackCallback<List<ResponceListLocations>>(fragment) {

        override fun onSuccess(response: ApiResponse<List<ResponceListLocations>>) {
            presenter.view?.showHistory(response.data)
        }

        override fun onError(response: SdkError) {
            Logger.logError(MainMapFragment.TAG, response.message, null)

            presenter.view?.showError(response)
        }
    }

    /**
     * For each location it first draws that location's place markers, then the user markers, while
     * collecting every user position into one bounds box used for the camera.
     */
    fun showLocations(googleMap: GoogleMap, lastLocations: List<LastLocation>, fitToMap: Boolean) {
        googleMap.setInfoWindowAdapter(mapOverlay)
        val account = AppPreferences.getInstance(context)
        val deviceId = account.displayName
        // Starts at -1 and is incremented before use, so index equals the position in lastLocations,
        // own entry included.
        var index = -1
        (markers as ArrayList<Marker>).clear()
        if (lastLocations.isNotEmpty()) {
            val builder = LatLngBounds.Builder()
            for (location in lastLocations) {
                index++
                var marker: Marker? = null
                val places = location.places
                if (places != null) {
                    addPlaceMarkers(googleMap, places)
                }
                // The own device gets two markers at the same spot: a flat locator kept in
                // userMarker with tag -1, and a centred blue marker tagged with the user id and
                // kept in markers.
                if (location.userId == deviceId) {
                    userMarker = googleMap.addMarker(MarkerOptions().position(location.position).flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_locator_new)))
                    userMarker!!.tag = -1
                    val icon = BitmapDescriptorFactory.fromBitmap(ImageUtils.toBitmap(context.resources.getDrawable(R.drawable.ic_marker_blue)))
                    marker = googleMap.addMarker(MarkerOptions().position(location.position).flat(true).anchor(0.5f, 0.5f).icon(icon))
                    if (marker != null) {
                        marker.tag = location.userId
                        (markers as ArrayList<Marker>).add(marker)
                    }
                    builder.include(location.position)
                } else {
                    // The title is battery times 100 truncated to Int, so 0.5 becomes "50"; the
                    // snippet is the relative or clock time from formatTime.
                    marker = googleMap.addMarker(MarkerOptions().position(location.position).title((location.battery * 100).toInt().toString())
                            .snippet(formatTime(location.time))
                            .icon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(context, location, index))))
                    // Icon lookup order: an in-memory bitmap is applied at once; a cached entry
                    // with no bitmap in memory is reloaded from its file and pushed to memory;
                    // otherwise the icon is downloaded and saved to the cache. Both Glide paths
                    // crop to a 200 by 200 circle and redraw the marker asynchronously with the
                    // same index.
                    if (iconCache.hasBitmap(location.icon)) {
                        location.bitmap = iconCache.getBitmap(location.icon)
                        if (location.bitmap != null) {
                            marker?.let {
                                try {
                                    it.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(context, location, index)))
                                } catch (e: IllegalArgumentException) {
                                    Logger.logError(TAG, "Couldn't set icon.", e)
                                }
                            }
                        } else {
                            Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform().override(200, 200)).load(iconCache.getFileUri(location.icon)).into(IndexedLocationIconTarget(location, this, marker, index))
                        }
                    } else {
                        Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform().override(200, 200)).load(location.icon).into(IndexedCachedLocationIconTarget(location, this, marker, index))
                    }
                    if (marker != null) {
                        marker.tag = location.userId
                        (markers as ArrayList<Marker>).add(marker)
                    }
                    builder.include(location.position)
                }
            }

            // Only reached with at least one location included, since LatLngBounds.Builder.build
            // throws when no point was added.
            val bounds = builder.build()

            if (fitToMap || !hasFitBounds) {
                hasFitBounds = true

                val height = context.resources.displayMetrics.heightPixels
                val width = context.resources.displayMetrics.widthPixels
                // Uses the screen's pixel size rather than the map view's, with 48 dp of padding
                // around the bounds.
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, AppUtils.dpToPx(context, 48).toInt())

                try {
                    googleMap.animateCamera(cameraUpdate)
                } catch (e: IllegalStateException) {
                    // map not ready
                    hasFitBounds = false
                }

            }
        }
    }

    /**
     * Shows a single marker for one user at a given point, with an empty info window, following
     * the same memory, file, then download order for the avatar as showLocations.
     */
    fun showPointMarker(googleMap: GoogleMap, info: UserInfo?, point: LatLng) {
        googleMap.setInfoWindowAdapter(EmptyOverlay())
        val marker = googleMap.addMarker(MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createUserMarker(context, info))))

        if (iconCache.hasBitmap(info?.icon)) {
            if (info != null) {
                info.bitmap = iconCache.getBitmap(info.icon)
                if (info.bitmap != null) {
                    try {
                        marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createUserMarker(context, info)))
                    } catch (e: IllegalArgumentException) {
                        Logger.logError(TAG, "Couldn't set icon.", e)
                    }

                } else {
                    Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform().override(200, 200)).load(iconCache.getFileUri(info.icon)).into(UserIconTarget(info, this, marker))
                }
            }
        } else {
            // This download path keeps the image's own size, with only the circle crop and no 200
            // by 200 override.
            Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform()).load(info?.icon).into(NullableUserIconTarget(info, this, marker))
        }
    }

    /**
     * Only places whose name contains the expected-home or expected-office text get a marker; all
     * others are logged and skipped.
     */
    private fun addPlaceMarkers(map: GoogleMap, userPlaces: List<UserPlace>) {
        var placeName: String? = null
        var placeLabel: PlaceLabel? = null
        var icon: Int? = null

        for (place in userPlaces) {
            Log.i("My Log", " Place : name = ${place.name}   Coord : lat - ${place.latitude}   long - ${place.longitude}")
            // Reset for each place so a place with no match cannot reuse the label, name and icon
            // of the one before.
            placeLabel = null
            placeName = null
            icon = null

            place.name?.let {
                if (it.contains(context.getString(R.string.expectedHome))){
                    Log.i("My Log", "ExpectedHome")
                    // The label text is whatever follows the matched text, trimmed; for a name of
                    // the matched text followed by " Main Hall", text is "Main Hall" and placeName
                    // is the home string plus " Main Hall".
                    val text: String = it.substringAfter(context.getString(R.string.expectedHome)).trim()
                    placeLabel = PlaceLabel(text, context.getString(R.string.expectedHome))
                    placeName = "${context.getString(R.string.home)} $text"
                    icon = R.drawable.ic_home
                }
            }

            // Checked after the home case, so a name containing both texts ends up with the office
            // label, name and icon.
            place.name?.let {
                if (it.contains(context.getString(R.string.expectedOffice))) {
                    Log.i("My Log", "ExpectedOffice")
                    val text: String = it.substringAfter(context.getString(R.string.expectedOffice)).trim()
                    placeLabel = PlaceLabel(text, context.getString(R.string.expectedOffice))
                    placeName = "${context.getString(R.string.office)} $text"
                    icon = R.drawable.ic_work
                }
            }

            placeLabel?.let {pl ->
                icon?.let{ic ->
                    val bitmap = context.getDrawable(ic) as BitmapDrawable
                    val placeIcon = Bitmap.createScaledBitmap(bitmap.bitmap, AppUtils.dpToPx(context, 25).toInt(),
                            AppUtils.dpToPx(context, 25).toInt(), false)

                    // Place icons are scaled to 25 dp squares and drawn at zIndex -1 so user
                    // markers stay on top; the "place" snippet and the PlaceLabel tag set them
                    // apart from user markers, whose tag is a user id.
                    val mark = map.addMarker(MarkerOptions()
                            .position(LatLng(place.latitude, place.longitude))
                            .title(placeName)
                            .snippet("place")
                            .zIndex(-1F)
                            .icon(BitmapDescriptorFactory.fromBitmap(placeIcon)))
                    mark!!.tag = pl
                }
            }
        }
    }

    /**
     * Parses the timestamp as UTC and returns "N" plus the min_ago text when under 60 minutes old,
     * else the hour and minute in the device's default time zone. A fix 90 seconds old gives min =
     * 1; one exactly 3,600,000 ms old gives 60 and so a clock time. A timestamp in the future
     * gives a negative count, which still takes the minutes branch. An unparseable string returns
     * "".
     */
    fun formatTime(dateStr: String): String {
        var resp = ""
        val sourceFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        try {
            sourceFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = sourceFormat.parse(dateStr)
            val min = (System.currentTimeMillis() - date.time) / (1000 * 60)
            if (min < 60) {
                resp = "$min ${context.getString(R.string.min_ago)}"
            } else {
                val sdf = SimpleDateFormat("HH:mm")
                resp = sdf.format(date)
            }

        } catch (e: ParseException) {
            e.printStackTrace()
            Logger.error(TAG, e.message, e)
        }

        return resp
    }

    /**
     * Overwrites only the first entry matching userId with the stored account's battery, position,
     * time and bearing; when no entry matches it appends a new one built from preferences. With no
     * stored account or no position, the list is left as it was.
     */
    fun updateLocalLocation(userId: String) {
        var found = false
        for (i in lastLocations.indices) {
            if (lastLocations[i].userId == userId) {
                found = true

                // get last local location
                val account = AppPreferences.getInstance(context).account

                if (account != null) {
                    val latLng = account.latLng
                    if (latLng != null) {
                        lastLocations[i].battery = account.battery
                        lastLocations[i].latitude = latLng.latitude
                        lastLocations[i].longitude = latLng.longitude
                        lastLocations[i].time = account.recordedAt
                        lastLocations[i].bearing = account.bearing
                    }
                }

                break
            }
        }

        if (!found) {
            // get last local location
            val account = AppPreferences.getInstance(context).account

            if (account != null) {
                val latLng = account.latLng
                if (latLng != null) {
                    val currentLocation = LastLocation(userId,
                            latLng.latitude,
                            latLng.longitude,
                            account.battery,
                            AppPreferences.getInstance(context).userName,
                            AppPreferences.getInstance(context).icon,
                            account.recordedAt)
                    (lastLocations as ArrayList<LastLocation>).add(currentLocation)
                }
            }
        }
    }

    /**
     * Replaces one user's markers in place instead of redrawing the whole map. It removes every
     * tagged marker for that user from both the map and the list, then adds a fresh marker with
     * the fixed index 4.
     */
    fun updateLastLocation(googleMap: GoogleMap, lastLocation: LastLocation, fitToMap: Boolean) {
        googleMap.setInfoWindowAdapter(mapOverlay)
        val indicesToRemove = ArrayList<Int>()
        for (i in markers.indices) {
            if (markers[i].tag == lastLocation.userId) {
                indicesToRemove.add(i)
            }
        }
        // Walks the collected indices from last to first so each removal leaves the lower indices
        // still pointing at the right markers.
        for (i in indicesToRemove.reversed()) {
            markers[i].remove()
            (markers as ArrayList<Marker>).remove(markers[i])
        }

        val builder = LatLngBounds.Builder()
        val marker = googleMap.addMarker(MarkerOptions()
                .position(lastLocation.position)
                .title((lastLocation.battery * 100).toInt().toString())
                .snippet(formatTime(lastLocation.time))
                .icon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(context, lastLocation, 4))))
        marker?.tag = lastLocation.userId
        // Unlike showLocations, both branches go through Glide, even when the bitmap may already
        // be in memory: a cached entry is loaded from its file without writing back, and anything
        // else is downloaded and saved.
        if (iconCache.hasBitmap(lastLocation.icon)) {
            Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform().override(200, 200)).load(iconCache.getFileUri(lastLocation.icon)).into(LocationIconTarget(lastLocation, marker, this))
        } else {
            Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform().override(200, 200)).load(lastLocation.icon).into(CachedLocationIconTarget(lastLocation, this, marker))
        }
        marker?.let {
            (markers as ArrayList<Marker>).add(it)
        }

        // Bounds cover lastLocations only. lastLocation's position counts only if it is in that
        // list, and an empty list gives no bounds and no camera fit.
        for (j in lastLocations.indices) {
            val location = lastLocations[j]
            builder.include(location.position)
        }

        val bounds = if (lastLocations.isNotEmpty()) builder.build() else null

        if (fitToMap && bounds != null) {
            // This overload sizes the fit to the map view itself, with the same 48 dp padding as
            // showLocations.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, AppUtils.dpToPx(context, 48).toInt())
            googleMap.animateCamera(cameraUpdate)
        }
    }

    /**
     * Reloads a cached icon for updateLastLocation: stores the bitmap on the location and redraws
     * with index 4, writing nothing to the cache since the file already exists. If setIcon throws,
     * the error is logged and the marker keeps its placeholder icon.
     */
    private class LocationIconTarget(private val location: LastLocation, private val marker: Marker?, private val presenter: LocationMapPresenter) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            location.bitmap = resource
            try {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(presenter.context, location, 4)))
            } catch (e: IllegalArgumentException) {
                Logger.logError(TAG, "Couldn't set icon.", e)
            }

        }
    }

    /**
     * Saves the bitmap under the icon key and uses index 4.
     */
    private class CachedLocationIconTarget(private val location: LastLocation, private val presenter: LocationMapPresenter, private val marker: Marker?) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            location.bitmap = resource
            presenter.iconCache.saveBitmap(location.icon, resource)
            try {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(presenter.context, location, 4)))
            } catch (e: IllegalArgumentException) {
                Logger.logError(TAG, "Couldn't set icon.", e)
            }

        }
    }

    /**
     * Used when the cache has the icon's file but no bitmap in memory: puts the decoded bitmap
     * back into memory only and redraws with the caller's list index.
     */
    private class IndexedLocationIconTarget(private val location: LastLocation, private val presenter: LocationMapPresenter, private val marker: Marker?, private val index: Int) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            location.bitmap = resource
            presenter.iconCache.putInMemory(location.icon, resource)
            try {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(presenter.context, location, index)))
            } catch (e: IllegalArgumentException) {
                Logger.logError(TAG, "Couldn't set icon.", e)
            }

        }
    }

    /**
     * Used for icons not yet cached: saves the downloaded bitmap into the cache, so the next
     * showLocations finds it, then redraws with the caller's list index.
     */
    private class IndexedCachedLocationIconTarget(private val location: LastLocation, private val presenter: LocationMapPresenter, private val marker: Marker?, private val index: Int) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            location.bitmap = resource
            presenter.iconCache.saveBitmap(location.icon, resource)
            try {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createLocationMarker(presenter.context, location, index)))
            } catch (e: IllegalArgumentException) {
                Logger.logError(TAG, "Couldn't set icon.", e)
            }

        }
    }

    /**
     * Redraws a showPointMarker marker with the user marker layout after a cached file is decoded,
     * also saving the bitmap into the cache under the user's icon key.
     */
    private class UserIconTarget(private val info: UserInfo, private val presenter: LocationMapPresenter, private val marker: Marker?) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            info.bitmap = resource
            presenter.iconCache.saveBitmap(info.icon, resource)
            try {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createUserMarker(presenter.context, info)))
            } catch (e: IllegalArgumentException) {
                Logger.logError(TAG, "Couldn't set icon.", e)
            }

        }
    }

    /**
     * Same as UserIconTarget but accepts a null user: the bitmap is then not stored on any user
     * object, the cache is asked to save under a null key, and the marker is redrawn from null
     * info.
     */
    private class NullableUserIconTarget(private val info: UserInfo?, private val presenter: LocationMapPresenter, private val marker: Marker?) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            info?.bitmap = resource
            presenter.iconCache.saveBitmap(info?.icon, resource)
            try {
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(MapMarkers.createUserMarker(presenter.context, info)))
            } catch (e: IllegalArgumentException) {
                Logger.logError(TAG, "Couldn't set icon.", e)
            }

        }
    }
}
