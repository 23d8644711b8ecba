package auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the current access token to each request as "Authorization: Bearer <token>". The token is
 * asked for on every request, so a token obtained later is sent from then on. Without a token the
 * request goes out unchanged.
 */
class AuthInterceptor(private val tokenProvider: AccessTokenProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenProvider.getAccessToken()
        if (token.isNullOrBlank()) return chain.proceed(chain.request())
        val request = chain.request().newBuilder()
            .header("Authorization", "Bearer $token")
            .build()
        return chain.proceed(request)
    }
}
