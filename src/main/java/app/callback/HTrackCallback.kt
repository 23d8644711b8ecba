/*
 * Turns retrofit results into ApiResponse or SdkError for a caller tied to a fragment or lifecycle
 * owner. handleResponse and handleBody feed handleSuccess and handleError, which call onSuccess or
 * onError only while that owner is at least CREATED. Otherwise they log and skip.
 * onResponseReceived runs before that check, so subclasses see every success even after the owner
 * is gone.
 */
package app.callback

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.core.Logger
import retrofit2.Response
import tracker.location.model.ApiResponse
import tracker.location.model.SdkError

@Suppress("PropertyName")
abstract class HTrackCallback<T> private constructor(
    private val fragment: Fragment?,
    private val _lifecycleOwner: LifecycleOwner?
) {

    constructor(lifecycleOwner: LifecycleOwner?) : this(null, lifecycleOwner)

    constructor(fragment: Fragment) : this(fragment, null)

    constructor(copy: HTrackCallback<*>) : this(copy.fragment, copy._lifecycleOwner)

    /**
     * An explicit owner wins over the fragment. The fragment's view lifecycle owner is read anew
     * on each call, and a throw, such as when the view is absent, is logged and treated as no
     * owner.
     */
    private fun resolveLifecycleOwner(): LifecycleOwner? {
        return _lifecycleOwner ?: fragment?.let {
            try {
                it.viewLifecycleOwner
            } catch (e: Exception) {
                Logger.error("HTrackCallback", "getViewLifecycleOwner error ${it::class.simpleName}", e)
                null
            }
        }
    }

    private fun isLifecycleAtLeastCreated(): Boolean {
        // With no resolvable owner this is true, so callbacks are delivered rather than dropped.
        return resolveLifecycleOwner()?.run { lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) } ?: true
    }

    fun handleError(response: SdkError) {
        if (isLifecycleAtLeastCreated()) {
            onError(response)
        } else {
            Logger.warn("HTrackCallback", "Skip onError state = ${resolveLifecycleOwner()?.lifecycle?.currentState}")
        }
    }

    fun handleSuccess(response: ApiResponse<T>) {
        onResponseReceived(response)
        // Only onSuccess is gated here; onResponseReceived above has already run regardless of
        // state.
        if (isLifecycleAtLeastCreated()) {
            onSuccess(response)
        } else {
            Logger.warn("HTrackCallback", "Skip onSuccess state = ${resolveLifecycleOwner()?.lifecycle?.currentState}")
        }
    }

    fun handleResponse(response: Response<T>, body: T, errorMessage: String?, logName: String) {
        if (response.isSuccessful) {
            Logger.debug("HTrackCallback", "$logName: success response")
            handleSuccess(ApiResponse(body))
        } else {
            Logger.debug("HTrackCallback", "$logName: code = ${response.code()}")
            // The body argument is ignored on failure; the caller's message is used, or the fixed
            // text when it is null.
            handleError(SdkError(errorMessage ?: "response.body() == null"))
        }
    }

    open fun onResponseReceived(response: ApiResponse<T>) {
        // no code
    }

    /**
     * Unlike handleResponse, this ignores the HTTP status and decides only on whether the body is
     * non-null; onBody sees the body before onSuccess does.
     */
    fun handleBody(response: Response<T>, errorMessage: String?, logName: String, onBody: ((T) -> Unit)?) {
        val body = response.body()
        if (body != null) {
            Logger.debug("HTrackCallback", "$logName: success response")
            Logger.debug("HTrackCallback", "response: $body")
            onBody?.invoke(body)
            handleSuccess(ApiResponse(body))
        } else {
            Logger.debug("HTrackCallback", "$logName: response.body() == null")
            handleError(SdkError(errorMessage ?: "response.body() == null"))
        }
    }

    abstract fun onError(response: SdkError)
    abstract fun onSuccess(response: ApiResponse<T>)
}
