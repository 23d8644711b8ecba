/*
 * Response carrying the newly added place and a success flag.
 */
package tracker.tech.library.network.models

data class ResponseAddPlace(
    override val data: ApiPlace,
    override val success: Boolean
): BaseResponse<ApiPlace>
