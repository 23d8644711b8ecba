package tracker.location.model

/**
 * The result a callback receives on success. Screens read the value as `data` or as `body`: both
 * are the same value.
 */
class ApiResponse<T>(val data: T) {

    val body: T
        get() = data

    override fun toString(): String = "ApiResponse(data=$data)"
}
