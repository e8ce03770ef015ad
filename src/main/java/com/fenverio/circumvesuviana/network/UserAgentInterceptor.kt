package com.fenverio.circumvesuviana.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request with the given User-Agent header in place of OkHttp's own.
 */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().header("User-Agent", userAgent).build()
        return chain.proceed(request)
    }
}
