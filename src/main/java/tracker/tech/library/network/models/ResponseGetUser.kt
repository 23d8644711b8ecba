/*
 * Wraps one ResponceMyFamilyUser payload with BaseResponse's success flag.
 */
package tracker.tech.library.network.models

data class ResponseGetUser(override val data: ResponceMyFamilyUser, override val success: Boolean): BaseResponse<ResponceMyFamilyUser>
