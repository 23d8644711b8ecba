package tracker.tech.library.network.models

/**
 * Request body for subscribe by phone request
 *
 * @param phone the phone number
 */
class RequestSubscribeByPhone(val phone: String)
