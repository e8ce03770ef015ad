/*
 * Builds one Retrofit instance with Gson conversion on an OkHttp client that has 40-second
 * timeouts, an 8 MB disk cache, and interceptors for logging, user agent and cache headers.
 * getClient creates it once and returns the same instance afterwards. The header interceptor
 * checks connectivity through MainApplication.appContext, which must be set before the first
 * request.
 */
package com.fenverio.circumvesuviana.network

import android.text.TextUtils
import com.fenverio.circumvesuviana.MainApplication
import com.fenverio.circumvesuviana.utils.NetworkUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Shared instance, null until the first getClient call and reused after that.
     */
    var retrofit: Retrofit? = null

    /**
     * Added as a network interceptor, so OkHttp runs it only for responses fetched from the
     * network, not for ones served from the cache.
     */
    private val cacheControlInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Get the current request
            val request = chain.request()
            var response = chain.proceed(request)

            // Check whether there is a network connection or not before
            if (NetworkUtils.isNetworkConnected(MainApplication.appContext)) {
                // Copy the request's cache control onto the response
                val cacheControl = request.cacheControl.toString()
                response = response.newBuilder().removeHeader("Pragma")
                    .header("Cache-Control", cacheControl).build()
            }

            // Return the updated or new response with headers
            return response
        }
    }

    fun userAgent(): String {
        val userAgent = System.getProperty("http.agent")
        // An empty system agent falls back to a fixed desktop browser string. Otherwise a hex form
        // of a random double's bits is appended, so each call returns a different string.
        return if (TextUtils.isEmpty(userAgent)) "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/63.0.3239.84 Safari/537.36"
        else userAgent + java.lang.Long.toHexString(java.lang.Double.doubleToLongBits(Math.random()))
    }

    @JvmStatic
    fun getClient(baseUrl: String): Retrofit? {
        // The baseUrl of later calls is ignored once an instance exists.
        if (retrofit == null) {
            val retrofitBuilder = Retrofit.Builder().baseUrl(baseUrl)
            // Set the Cache directory's path and size (8 MB)
            val cacheDirectory =
                File(MainApplication.appContext!!.cacheDir, "HttpCache")
            // 8 * 1024 * 1024 = 8,388,608 bytes. The !! above throws if appContext is still null.
            val cache = Cache(cacheDirectory, (1024 * 1024 * 8).toLong())

            // To create HttpLoggingInterceptor to log the data
            val loggingInterceptor = HttpLoggingInterceptor()
            // NONE keeps the interceptor in the chain but logs nothing.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            // Define okhttpClientBuilder for each request by initializing timeout for each request specifically
            val httpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .addNetworkInterceptor(cacheControlInterceptor)
                .addInterceptor(loggingInterceptor)
                .cache(cache)
            if (!userAgent().isBlank()) {
                httpClientBuilder.addInterceptor(
                    UserAgentInterceptor(
                        userAgent()
                    )
                )
            }
            retrofit = retrofitBuilder
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }
}
