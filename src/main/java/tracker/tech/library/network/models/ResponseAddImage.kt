/*
 * Response wrapping the list of images that an add-image request returns.
 */
package tracker.tech.library.network.models

data class ResponseAddImage(
    override val data: List<ApiImage>,
    override val success: Boolean
): BaseResponse<List<ApiImage>>
