/*
 * Wraps a Retrofit service in a process-wide singleton that sends the app's REST requests
 * asynchronously and reports each result through an HTrackCallback. The access token lives in
 * memory. It is seeded from preferences at construction, replaced by getAuthToken and
 * startVerificationEmail, and read back by AuthInterceptor through getAccessToken. Most endpoints
 * pass through enqueueCall, and the wrap helpers adapt callbacks to map a body, run a side effect,
 * or chain a second request after the first succeeds. Location events are converted by
 * toRequestLocations and uploaded by sendEvents, which deletes them from the event store on
 * success and keeps readyToSend false while the upload is in flight.
 */
package tracker.tech.library.network

import android.content.Context
import auth.AccessTokenProvider
import auth.AuthInterceptor
import app.callback.HTrackCallback
import app.callback.LocationListener
import com.google.android.gms.maps.model.LatLng
import app.core.AppPreferences
import app.core.DecimalRounding
import app.core.Logger
import events.LocationEvent
import family.tracker.my.R
import family.tracker.my.activities.SplashScreen
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import tracker.location.model.ApiResponse
import tracker.location.model.SdkError
import tracker.location.model.ValueHolder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import storage.EventStore
import storage.EventStoreImpl
import tracker.tech.library.network.models.*
import util.CrashReporter
import app.util.IdValidator

/**
 * The constructor is private, so instances come only from getInstance. The class is its own
 * AccessTokenProvider, which is how the HTTP client's interceptor reaches the token held here.
 */
class FamilyNetworkManager private constructor(private val context: Context) : AccessTokenProvider {

    private val eventStore: EventStore = EventStoreImpl.getInstance(context)
    /**
     * This property is declared above the init block on purpose. Kotlin runs property initializers
     * and init blocks in textual order, so a `= null` initializer placed after init would wipe out
     * the token loaded there.
     */
    private var accessToken: String? = null
    private var readyToSend = true

    /**
     * This runs before `api` is initialized, so the stored token is already in memory when the
     * client and interceptor are built.
     */
    init {
        loadAccessToken()
    }

    private val api: TruenessService = createApi()

    /**
     * Holds the most recent timeline request, so that a newer getLocationTimeLines call can cancel
     * it.
     */
    private var locationLinesCall: Call<ResponseGetTimeLines>? = null

    /**
     * Adapts a callback that expects T into one that accepts the raw type I. On success the mapper
     * turns the body into T and the result goes to the outer callback's handleSuccess. Errors pass
     * through unchanged. getPlaces, for example, turns ResponseMyPlaces into List<Place> with
     * PlacesMapper.
     */
    private inline fun <I, T> wrapWithMap(
        callback: HTrackCallback<T>,
        crossinline mapper: (I) -> T
    ): HTrackCallback<I> =
        object : HTrackCallback<I>(callback) {
            override fun onSuccess(response: ApiResponse<I>) {
                val mappedData = mapper(response.data)
                callback.handleSuccess(ApiResponse(mappedData))
            }

            override fun onError(error: SdkError) {
                callback.handleError(error)
            }
        }

    /**
     * Runs onTap on the body and then forwards the same response unchanged. If onTap throws, the
     * outer callback is never told of the success.
     */
    private inline fun <I> wrapWithTap(
        callback: HTrackCallback<I>,
        crossinline onTap: (I) -> Unit
    ): HTrackCallback<I> =
        object : HTrackCallback<I>(callback) {
            override fun onSuccess(response: ApiResponse<I>) {
                onTap(response.data)
                callback.handleSuccess(response)
            }

            override fun onError(error: SdkError) {
                callback.handleError(error)
            }
        }

    /**
     * Chains two requests. When the first succeeds, makeCall builds a second Call<T> from its
     * response, and enqueueCall sends it with the outer callback, so that callback sees only the
     * second request's result. An error from the first request goes straight to the outer
     * callback, and the second request is never sent. The optional onSuccess hook runs from
     * onResponseReceived, not from onSuccess.
     */
    private inline fun <I, T> wrapWithCallChain(
        callback: HTrackCallback<T>,
        name: String,
        isActivation: Boolean,
        noinline onSuccess: ((ApiResponse<I>) -> Unit)? = null,
        crossinline makeCall: (ApiResponse<I>) -> Call<T>
    ): HTrackCallback<I> =
        object : HTrackCallback<I>(callback) {
            override fun onSuccess(response: ApiResponse<I>) {
                val call: Call<T> = makeCall(response)
                enqueueCall(call, callback, name, isActivation)
            }

            override fun onResponseReceived(response: ApiResponse<I>) {
                onSuccess?.invoke(response)
            }

            override fun onError(error: SdkError) {
                callback.handleError(error)
            }
        }

    /**
     * A null or blank stored token leaves accessToken as it is, so this never clears a token that
     * is already in memory.
     */
    private fun loadAccessToken() {
        val pref = AppPreferences.getInstance(context)
        val token = pref.token
        if (!token.isNullOrBlank()) {
            accessToken = token
        }
    }

    /**
     * The base URL comes from the "tracker.api.url" system property and falls back to the built-in
     * default. The RxJava2 adapter is needed for the Single-returning endpoints used in
     * getUserWithLocations. Gson converts the request and response bodies.
     */
    private fun createApi(): TruenessService {
        val authInterceptor = AuthInterceptor(this)
        val client =
            createHttpClient(
                authInterceptor
            )
        val baseUrl = System.getProperty("tracker.api.url", "https://api.tracker-service.example/")
        val retrofit =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

        return retrofit.create(TruenessService::class.java)
    }

    /**
     * Copies the current in-memory access token into preferences as secretKey, together with the
     * user id and invite code from the response. getMyUser runs this as a tap, and postUserId runs
     * it through onBody.
     */
    private fun saveUserInfo(user: ResponseGetUser) {
        val preferences = AppPreferences.getInstance(context)
        preferences.secretKey = getAccessToken()
        preferences.userId = user.data.id
        val qrCodeValue = user.data.inviteCode
        Logger.info("FamilyNetworkManager", "setQrCode: $qrCodeValue")
        preferences.qrCode = qrCodeValue
    }

    /**
     * Builds a multipart request with two text/plain parts, isMain ("true" or "false") and the
     * user id, plus the file as the part "image" under its own file name. The call is returned
     * without being enqueued, so the caller decides how it is sent.
     */
    private fun uploadImage(
        file: File,
        userId: Long,
        isUserImage: Boolean
    ): Call<ResponseAddImage> {
        val isMain = isUserImage.toString().toRequestBody("text/plain".toMediaTypeOrNull())

        val userIdSend: RequestBody =
            userId.toString().toRequestBody("text/plain".toMediaTypeOrNull())

        val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("image", file.name, requestFile)
        return api.sendUserImage(isMain, userIdSend, part)
    }

    /**
     * Connects with a 10-second timeout, reads with a 30-second timeout and follows redirects.
     * Every request passes through the auth interceptor.
     */
    private fun createHttpClient(interceptor: AuthInterceptor): OkHttpClient {
        val okHttpClient = OkHttpClient.Builder()
        okHttpClient.connectTimeout(10, TimeUnit.SECONDS)
        okHttpClient.readTimeout(30, TimeUnit.SECONDS)
        okHttpClient.followRedirects(true)
        okHttpClient.addInterceptor(interceptor)
        return okHttpClient.build()
    }

    /**
     * Dispatches the response in order of precedence. A non-null onRaw receives the raw Response,
     * and the callback's body handling is skipped. Otherwise, when there is a callback, a fallback
     * selects handleResponse with the fallback's value, and without one handleBody runs with
     * onBody. With neither onRaw nor a callback, the body is only logged. isActivation selects the
     * localized bad_request or bad_response text for the callback's error. When it is false, a
     * failure reports the throwable's message instead.
     */
    fun <T> enqueueCall(
        call: Call<T>,
        callback: HTrackCallback<T>?,
        name: String,
        isActivation: Boolean,
        fallback: (() -> T)? = null,
        onRaw: ((Response<T>) -> Unit)? = null,
        onBody: ((T) -> Unit)? = null
    ) {
        call.enqueue(
            object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    Logger.error(TAG, "$name: onFailure", t)
                    // On transport failure onRaw is not consulted, so even getAuthToken's errors
                    // of this kind reach the callback here.
                    val error = if (isActivation) context.resources.getString(R.string.bad_request) else null
                    callback?.handleError(SdkError(error?: t.message))
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (onRaw != null) {
                        Logger.debug(TAG, "response: ${response.body()}")
                        onRaw(response)
                    } else if (callback != null) {
                        val error = if (isActivation) context.resources.getString(R.string.bad_response) else null
                        if (fallback == null) callback.handleBody(response, error, name, onBody)
                        else callback.handleResponse(response, fallback(), error, name)
                    } else {
                        Logger.debug(TAG, "response: ${response.body()}")
                    }
                }
            })
    }

    /**
     * Requests up to 100 timeline entries with no cursor. A null dstUserId selects the signed-in
     * user's own timeline.
     */
    fun getLocationTimeLines(
        request: RequestListLocations,
        callback: HTrackCallback<List<ResponceListLocations>>?
    ) {
        // Retrofit marks a call as executed once it is enqueued, so an earlier request that is
        // still pending is canceled and forgotten here before the new one starts.
        locationLinesCall?.also {
            if (it.isExecuted) {
                it.cancel()
                locationLinesCall = null
            }
        }

        val dstUserId = request.dstUserId
        val call = if (dstUserId != null) {
            api.getListLocations(dstUserId, request.start, 100, null)
        } else {
            api.getMyListLocations(request.start, 100, null)
        }

        locationLinesCall = call
        call.enqueue(
            object : Callback<ResponseGetTimeLines> {
                override fun onFailure(call: Call<ResponseGetTimeLines>, t: Throwable) {
                    Logger.logError(LOG_TAG, t.message, t)
                    // OkHttp reports a canceled call with the message "Canceled". Such a failure
                    // is only logged, so superseding a request produces no error for the caller.
                    if (t.message != "Canceled") {
                        callback?.handleError(SdkError(context.resources.getString(R.string.bad_request)))
                    }
                }

                override fun onResponse(call: Call<ResponseGetTimeLines>, response: Response<ResponseGetTimeLines>) {
                    // Without a callback, the response is dropped.
                    if (callback == null) return
                    val data = response.body()
                    if (data != null) {
                        val res = data.data.map { it.asResponseListLocations() }
                        Logger.debug(TAG, "response: $res")
                        callback.handleSuccess(ApiResponse(res))
                    } else if (response.isSuccessful) callback.handleSuccess(ApiResponse(emptyList()))
                    else callback.handleError(SdkError(context.resources.getString(R.string.bad_response)))
                }
            })
    }

    /**
     * Runs a two-step sequence. getAuthToken exchanges the device id for a token and stores it in
     * memory. The chain then requests the current user, saveUserInfo persists that user, and only
     * then does the caller's callback get the user. A token failure reaches the callback without
     * the second request being sent.
     */
    fun getMyUser(deviceId: String, callback: HTrackCallback<ResponseGetUser>) {
        Logger.info(TAG, "getMyUser deviceId = $deviceId")

        val getUserMe = wrapWithCallChain<ResponseAuthToken, ResponseGetUser>(
            callback = wrapWithTap(callback) { saveUserInfo(it) },
            name = "getMyUser",
            isActivation = false
        ) {
            api.getUserMe()
        }

        getAuthToken(deviceId, getUserMe)
    }

    fun getPlaceSubscriptions(
        placeId: Long, callback: HTrackCallback<ResponsePlaceSubscriptions>?
    ) {
        val pref = AppPreferences.getInstance(context)
        // With no stored user id, `!!` throws NullPointerException here, before any request is
        // built.
        val userId = pref.userId!!

        api.getPlaceSubscriptions(placeId, userId, 100)
            .let { enqueueCall(it, callback, "getPlaceSubscriptions", isActivation = true) }
    }

    fun getPlaces(callback: HTrackCallback<List<Place>>) {
        api.getPlaces(100, null)
            .let {
                val mappedCallback = wrapWithMap(callback, PlacesMapper)
                enqueueCall(it, mappedCallback, "getPlaces", isActivation = true)
            }
    }

    /**
     * Entries for which asPlace returns null are dropped. The rest keep the server's order.
     */
    private object PlacesMapper : (ResponseMyPlaces) -> List<Place> {
        override fun invoke(response: ResponseMyPlaces): List<Place> {
            val res = mutableListOf<Place>()
            for (data in response.data) {
                data.asPlace()?.let { res.add(it)}
            }
            return res
        }
    }

    fun getRequestFollowers(callback: HTrackCallback<List<UserInfo>>) {
        api.getRequestFollowers(100, null)
            .let {
                val mappedCallback = wrapWithMap(callback, FriendRequestsMapper)
                enqueueCall(it, mappedCallback,"getRequestFollowers", isActivation = true)
            }
    }

    /**
     * Differs from SubscriberRequestsMapper only in passing true to asUserInfo.
     */
    private object FriendRequestsMapper : (ResponseFriendRequests) -> List<UserInfo> {
        override fun invoke(response: ResponseFriendRequests): List<UserInfo> {
            val res = mutableListOf<UserInfo>()
            for (data in response.data) {
                data.asUserInfo(true).let { res.add(it) }
            }
            return res
        }
    }

    fun getRequestSubscribers(callback: HTrackCallback<List<UserInfo>>) {
        api.getRequestSubscribeUsers(100, null)
            .let {
                val mappedCallback = wrapWithMap(callback, SubscriberRequestsMapper)
                enqueueCall(it, mappedCallback, "getRequestSubscribers", isActivation = true)
            }
    }

    /**
     * Differs from FriendRequestsMapper only in passing false to asUserInfo.
     */
    private object SubscriberRequestsMapper : (ResponseFriendRequests) -> List<UserInfo> {
        override fun invoke(response: ResponseFriendRequests): List<UserInfo> {
            val res = mutableListOf<UserInfo>()
            for (data in response.data) {
                data.asUserInfo(false).let { res.add(it) }
            }
            return res
        }
    }

    /**
     * The start date is sent as epoch milliseconds. A requestUserId that is not numeric throws
     * NumberFormatException from toLong before any request.
     */
    fun getStatistics(requestUserId: String, dateStart: Date, callback: HTrackCallback<ResponseStatistics>?) {
        val callStatistics = api.getStatistics(dateStart.time, requestUserId.toLong())
        enqueueCall(callStatistics, callback, "getStatistics", isActivation = true)
    }

    fun getSubscribeUsers(callback: HTrackCallback<List<UserInfo>>) {
        api.getSubscribeUsers(100, null)
            .let {
                val mappedCallback = wrapWithMap(callback, FamilyMembersMapper)
                enqueueCall(it, mappedCallback, "getSubscribeUsers", isActivation = true)
            }
    }

    private object FamilyMembersMapper : (ResponseFriends) -> List<UserInfo> {
        override fun invoke(response: ResponseFriends): List<UserInfo> {
            val res = mutableListOf<UserInfo>()
            for (data in response.data) {
                data.asUserInfo().let { res.add(it) }
            }
            return res
        }
    }

    fun openSplashScreen() {
        SplashScreen.start(context, this)
    }

    /**
     * A null token sends nothing. No callback is passed, so enqueueCall only logs the response.
     */
    fun postFirebaseToken(firebaseToken: String?) {
        firebaseToken?.also {
            val update = RequestUpdateUserMe(firebaseToken = it)
            val call = api.updateUserMe(update)
            enqueueCall(call, null, "postFirebaseToken", isActivation = true)
        }
    }

    /**
     * Uploads the image as the main user image and then fetches the current user again. The
     * callback receives that refreshed user, not the upload response, and an upload failure skips
     * the fetch.
     */
    fun postUserIcon(pathFile: String, userId: Long, callback: HTrackCallback<ResponseGetUser>) {
        val getUserMe: HTrackCallback<ResponseAddImage> =
            wrapWithCallChain(
                callback = callback,
                name = "getUserMe:",
                isActivation = true
            ) {
                api.getUserMe()
            }

        uploadImage(File(pathFile), userId, true)
            .let {
                enqueueCall(it, getUserMe, "postUserIcon", isActivation = true)
            }
    }

    fun postUserId(
        name: String, phone: String, deviceId: String, callback: HTrackCallback<ResponseGetUser>?
    ) {
        // Integer division truncates toward zero. UTC+5:30 has a rawOffset of 19,800,000 ms, which
        // gives 5, and UTC-3:30 gives -3. rawOffset excludes daylight saving, so the value does
        // not change with the season.
        val timeZoneValue = TimeZone.getDefault().rawOffset / (1000 * 60 * 60)
        val requestReg = RequestRegistration(name, deviceId, phone, timeZoneValue)
        val call = api.registrationUpdateUserMe(requestReg)
        enqueueCall(call, callback, "postUserId", isActivation = true, onBody = ::saveUserInfo)
    }

    fun pushDisableGps(callback: HTrackCallback<ResponseOK>?) {
        val call = api.pushDisableGps()
        enqueueCall(call, callback, "pushDisableGps", isActivation = true)
    }

    /**
     * Events are removed from the store only when the converted list is non-null and non-empty.
     * When toRequestLocations returned null for lack of a token, the events stay stored.
     */
    fun deleteEvents(toRequestLocations: List<RequestLocation>?, data: List<LocationEvent>) {
        if ((toRequestLocations == null) || (toRequestLocations.size == 0)) return
        eventStore.delete(data)
    }

    /**
     * Null or empty data does nothing and leaves readyToSend untouched. Otherwise the upload needs
     * both a stored user id and an in-memory token. readyToSend is false from enqueue until either
     * outcome sets it back to true.
     */
    fun sendEvents(data: MutableList<RequestLocation>?, requestEvents: MutableList<LocationEvent>) {
        if (data != null && !data.isEmpty()) {
            val preferences = AppPreferences.getInstance(context)
            val userId = preferences.userId
            if (userId != null && getAccessToken() != null) {
                Logger.info(TAG, "sendEvents - " + data.size + "  events")
                val call = api.sendEvents(RequestAddLocations(data))
                readyToSend = false
                call.enqueue(
                    object : Callback<ResponseOK> {
                        override fun onResponse(
                            call: Call<ResponseOK>,
                            response: Response<ResponseOK>
                        ) {
                            var errorBody: String? = "errorBody"
                            // A non-null body counts as success. The sent events are then deleted
                            // from the store, and the caller's requestEvents list is cleared in
                            // place.
                            if (response.body() != null) {
                                Logger.info("FamilyNetworkManager :", "Pushed " + data.size + " events  successfully")
                                eventStore.delete(requestEvents)
                                requestEvents.clear()
                            } else {
                                // If reading the error body throws, the initial "errorBody" text
                                // is what gets logged.
                                try {
                                    errorBody = response.errorBody()?.string()
                                } catch (ignored: Throwable) {
                                }
                                CrashReporter.getInstance().log(errorBody)
                                CrashReporter.getInstance().recordMessage("sendEvents failed response")
                                Logger.logError(
                                    "FamilyNetworkManager :",
                                    "OnPostingEvents1 Failure. Count: ${requestEvents.size}, errorBody = $errorBody",
                                    null
                                )
                            }
                            readyToSend = true
                        }

                        override fun onFailure(call: Call<ResponseOK>, t: Throwable) {
                            CrashReporter.getInstance().recordException(t)
                            Logger.error("FamilyNetworkManager :", "OnPostingEvents Failure.2 Count: ${requestEvents.size}", t)
                            readyToSend = true
                        }
                    })
            } else {
                // A skipped upload is only recorded with the crash reporter, and the events stay
                // in the store.
                val crashReporter = CrashReporter.getInstance()
                val isTokenEmpty = getAccessToken().isNullOrEmpty()
                crashReporter.recordMessage("sendEvents skipped because userId = ${userId}, accessToken isEmpty = $isTokenEmpty")
            }
        }
    }

    fun setEmergencySignal(callback: HTrackCallback<ResponseOK>?) {
        enqueueCall(api.setEmergencySignal(), callback, "setEmergencySignal", isActivation = true)
    }

    /**
     * Only the name is passed to RequestUpdateUserMe. setPhone and postFirebaseToken use the same
     * endpoint, each with its own single field.
     */
    fun setName(name: String?, callback: HTrackCallback<ResponseGetUser>?) {
        enqueueCall(api.updateUserMe(RequestUpdateUserMe(name = name)), callback, "setName", isActivation = true)
    }

    /**
     * Returns the in-memory token. AuthInterceptor reads it here, and sendEvents and
     * toRequestLocations check it before sending.
     */
    override fun getAccessToken(): String? = accessToken

    fun setPhone(phone: String?, callback: HTrackCallback<ResponseGetUser>?) {
        enqueueCall(
            api.updateUserMe(RequestUpdateUserMe(phone = phone)),
            callback,
            "setPhone",
            isActivation = true
        )
    }

    /**
     * A successful login with a non-blank token replaces the in-memory token only. Nothing is
     * written to preferences here.
     */
    fun startVerificationEmail(
        email: String,
        password: String,
        deviceId: String,
        callback: HTrackCallback<ResponseEmailAuthorization>
    ) {
        api.authorization(
            RequestEmailAuthorization(
                email,
                password, deviceId
            )
        )
            .enqueue(
            object : Callback<ResponseEmailAuthorization> {

                override fun onResponse(
                    call: Call<ResponseEmailAuthorization>,
                    response: Response<ResponseEmailAuthorization>
                ) {
                    val data = response.body()
                    // This body check and the errorBody check below are independent. Retrofit sets
                    // only one of the two on a response, so at most one of them reports to the
                    // callback.
                    if (data != null) {
                        Logger.debug(TAG, "startVerificationEmail success: $data")
                        val token = data.token
                        if (!token.isBlank()) {
                            accessToken = token
                            callback.handleSuccess(ApiResponse(data))
                        } else {
                            // A blank token carries an empty message.
                            callback.handleError(
                                SdkError("")
                            )
                        }
                    }
                    if (response.errorBody() != null) {
                        callback.handleError(
                            SdkError(response.errorBody()!!.string())
                        )
                    }
                }

                override fun onFailure(call: Call<ResponseEmailAuthorization>, e: Throwable) {
                    Logger.error(TAG, "startVerificationEmail: onFailure", e)
                    // The fixed message is reported for every transport failure, whatever the
                    // throwable says.
                    callback.handleError(SdkError("onFailure. Check your internet connection."))
                }
            })
    }

    fun subscribe(code: String, callback: HTrackCallback<ResponseFriends>?) {
        val subscribe = RequestSubscribe(code)
        val call = api.subscribe(subscribe)
        enqueueCall(call, callback, "subscribe", isActivation = true)
    }

    fun subscribeByPhone(phone: String, callback: HTrackCallback<ResponseCreateFriendRequest>) {
        val pref = AppPreferences.getInstance(context)
        val userId = pref.userId
        // Without a valid stored user id nothing is sent. The caller gets a local placeholder with
        // id -1 instead.
        if (IdValidator.isValidId(userId)) {
            // The request carries only the phone number. The stored id serves only as the gate.
            api.subscribeByPhone(RequestSubscribeByPhone(phone))
                .let { enqueueCall(it, callback, "subscribeByPhone", isActivation = true) }
        } else {
            val res = ResponseCreateFriendRequest(
                data = ApiFriendRequest(
                    id = -1,
                    user = null,
                    code = "",
                    name = null,
                    phone = phone,
                    userWithPhoneExist = false
                ),
                success = true
            )
            // This placeholder reaches the callback synchronously, before the method returns,
            // whereas the network path always reports later.
            callback.handleSuccess(ApiResponse(res))
        }
    }

    fun subscribeToPlace(
        placeSubscriptionData: PlaceSubscription?,
        requestSubscribeToPlace: RequestSubscribeToPlace,
        callback: HTrackCallback<PlaceSubscription>
    ) {
        // An existing subscription is updated by its own id. The request's user, subscribed-to
        // user and place ids are overwritten with the stored record's values, and the update's
        // response goes to the callback unmapped.
        if (placeSubscriptionData != null) {
            val copy = requestSubscribeToPlace.copy(
                userId = placeSubscriptionData.subscriberUserId,
                subscribeUserId = placeSubscriptionData.subscribedToUserId,
                placeId = placeSubscriptionData.placeId)

            api.updatePlaceSubscription(placeSubscriptionData.id, copy)
                .let { enqueueCall(it, callback, "subscribeToPlace", isActivation = true) }
        } else {
            // A new subscription is created, and PlaceSubscriptionMapper extracts the data field
            // so that the callback receives a PlaceSubscription.
            val mappedCallback = wrapWithMap(callback, PlaceSubscriptionMapper)
            api.subscribeToPlace(requestSubscribeToPlace)
                .let { enqueueCall(it, mappedCallback, "subscribeToPlace", isActivation = true) }
        }
    }

    private object PlaceSubscriptionMapper : (ResponseAddPlaceSubscription) -> PlaceSubscription {
        /**
         * Returns the response's data unchanged.
         */
        override fun invoke(response: ResponseAddPlaceSubscription): PlaceSubscription = response.data
    }

    fun unfollowRequest(id: Long, callback: HTrackCallback<Unit>?) {
        // The `{}` fallback makes enqueueCall use handleResponse with Unit as the value, so the
        // callback never needs a parsed body.
        api.unfollowRequest(id)
            .let { enqueueCall(it, callback, "unfollowRequest", isActivation = true, fallback = {}) }
    }

    fun unsubscribe(id: Long, callback: HTrackCallback<ResponseOK>?) {
        api.unsubscribe(id)
            .let { enqueueCall(it, callback, "unsubscribe", isActivation = true) }
    }

    /**
     * Returns null only when no token is in memory or in preferences, even after reloading. An
     * empty input gives an empty list. The result has one RequestLocation per event, in the same
     * order.
     */
    fun toRequestLocations(data: List<LocationEvent>): MutableList<RequestLocation>? {
        val requestLocations: MutableList<RequestLocation> = ArrayList()
        val accessToken = getAccessToken()
        if (accessToken == null) {
            // A missing in-memory token triggers one reload from preferences before the conversion
            // gives up.
            loadAccessToken()
            val accessToken = getAccessToken()
            if (accessToken == null) return null
        }
        for (event in data) {
            val location = event.location
            val latLng = location.latLng
            // Battery is scaled to a whole percentage and rounded. A value of 0.737 becomes 73.7,
            // which rounds to 74.
            val battery = Math.round(location.battery * 100).toInt()
            val updatedAt = location.recordedAt
            // Accuracy and speed are each passed to DecimalRounding.roundTo with 4 digits.
            val accuracy = DecimalRounding.roundTo(location.accuracy.toDouble(), 4)
            // A missing speed is sent as 0.0, and a missing activity as "unknown".
            val speed = location.speed?.let { DecimalRounding.roundTo(it.toDouble(), 4) } ?: 0.0
            val activity = location.activity ?: "unknown"
            val request = RequestLocation(
                latLng.latitude, latLng.longitude, battery, updatedAt, accuracy, speed, activity
            )
            requestLocations.add(request)
        }
        return requestLocations
    }

    companion object {

        private const val TAG = "FamilyNetworkManager"

        /**
         * Used only in getLocationTimeLines' failure log.
         */
        private val LOG_TAG: String = "myLog"

        /**
         * Volatile makes a fully built instance visible to every thread that reads it outside the
         * lock.
         */
        @Volatile private var instance: FamilyNetworkManager? = null

        /**
         * Uses double-checked locking, so at most one instance is created. Only the application
         * context is kept, so the singleton does not hold the Context the caller passed. The first
         * caller's context is used, and later arguments are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): FamilyNetworkManager =
                instance ?: synchronized(this) {
            instance ?:
                    FamilyNetworkManager(context.applicationContext).also { instance = it }
        }
    }

    /**
     * Sends the name, the latitude and longitude of the coordinates, and the radius unchanged.
     */
    fun addPlace(
        name: String, cordinates: LatLng, radius: Double, callback: HTrackCallback<ResponseAddPlace>?
    ) {
        val call =
            api.addPlace(RequestAddPlace(name, cordinates.latitude, cordinates.longitude, radius))
        enqueueCall(call, callback, "addPlace", isActivation = true)
    }

    /**
     * A null code only logs an error, and the callback is never called.
     */
    fun confirmSubscribe(code: String?, callback: HTrackCallback<ResponseFriends>) {
        if (code != null) {
            subscribe(code, callback)
        } else {
            Logger.logError(TAG, "confirmSubscribe: code is null", null)
        }
    }

    fun deletePlace(id: Long, callback: HTrackCallback<ResponseAddPlace>?) {
        enqueueCall(api.deletePlace(id), callback, "deletePlace", isActivation = true)
    }

    fun unfollow(id: Long, callback: HTrackCallback<Unit>) {
        unfollowRequest(id, callback)
    }

    /**
     * onRaw takes over body handling. A missing body or a blank token is reported as an error, and
     * only a non-blank token replaces the in-memory one. isActivation is false, so a transport
     * failure reports the throwable's own message.
     */
    fun getAuthToken(deviceId: String, callback: HTrackCallback<ResponseAuthToken>?) {
        val authToken = api.getAuthToken(RequestAuthToken(deviceId))
        enqueueCall(authToken, callback, "getAuthToken", isActivation = false,
            onRaw = { response ->
                val data = response.body()
                if (data != null && !data.accessToken.isBlank()) {
                    Logger.info(TAG, "getAuthToken" + " success")
                    accessToken = data.accessToken
                    callback?.handleSuccess(ApiResponse(data))
                } else {
                    Logger.info(TAG, "getAuthToken" + " body null")
                    callback?.handleError(SdkError("response.body() == null"))
                }
            })
    }

    /**
     * False only while a sendEvents upload is in flight.
     */
    fun isReadyToSend() = readyToSend

    fun getDriverInfo(id: Int, listener: LocationListener?) {
        // The report on member id comes from users/CriticalIncident; UserId is the signed-in user.
        val callback = object : HTrackCallback<ResponceDriverInfo>(null as androidx.lifecycle.LifecycleOwner?) {
            override fun onSuccess(response: ApiResponse<ResponceDriverInfo>) { listener?.onSuccess(ValueHolder(response.data)) }
            override fun onError(response: SdkError) { listener?.onError(response) }
        }
        // The stored user id is sent as a string alongside the requested member id.
        val request = RequestDriverInfo(AppPreferences.getInstance(context).userId.toString(), id)
        enqueueCall(api.getDriverInfo(request), callback, "getDriverInfo", isActivation = true)
    }

    /**
     * Runs the subscribed-users request and the current-user request in parallel on the IO
     * scheduler, and combines them once both succeed. A failure of either one fails the zip, and
     * the callback then gets the bad_request text.
     */
    fun getUserWithLocations(callback: HTrackCallback<UserWithLocation>?) {
        val users =
            api.getSubscribeUsersRx(100, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val me = api.getUserMeRx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        Single.zip(users, me, BiFunction<ResponseFriends, ResponseGetUser, UserWithLocation> { responceUsers, responceMe ->

            val friendUsers =
                responceUsers.data.map { it.asUserInfo() }
            val myLastLocation = responceMe.data.asLastLocation()
            // Friends without a last location are dropped. When the signed-in user has one, it is
            // appended after all of the friends' locations.
            val friendLastLocations =
                responceUsers.data.mapNotNull { i -> i.memberUser.asLastLocation() }
            val lastLocations = if (myLastLocation == null) friendLastLocations else friendLastLocations + myLastLocation

            Logger.debug(TAG, "lastLocations: $lastLocations")
            UserWithLocation(friendUsers, lastLocations)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { responce ->

                if (responce != null) {
                    callback?.handleSuccess(ApiResponse(responce))
                } else {
                    callback?.handleError(SdkError(context.resources.getString(R.string.bad_response)))
                }

            }, {
                Logger.error(TAG, "error occurred", it)
                callback?.handleError(SdkError(context.resources.getString(R.string.bad_request)))
            } )

    }
}
