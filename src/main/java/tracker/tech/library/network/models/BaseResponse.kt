package tracker.tech.library.network.models

/**
 * Common shape for wrapped replies: a success flag plus a payload of type T.
 */
interface BaseResponse<T> {

    val success: Boolean

    val data: T
}
