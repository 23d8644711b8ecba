package app.callback

import tracker.location.model.SdkError
import tracker.location.model.ValueHolder

/**
 * Receives one result: a value (a location or a report, as the caller documents) or an error.
 */
interface LocationListener {
    fun onSuccess(data: ValueHolder)

    fun onError(sdkError: SdkError)
}
