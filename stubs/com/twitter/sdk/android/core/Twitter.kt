// Stand-in for Twitter's kit (not served by any registry here): the core types that
// WarningsFragment uses. Nothing reads the configuration that Twitter.initialize is given: the
// timeline adapter asks for no key.
package com.twitter.sdk.android.core

import android.content.Context

object Twitter {
    @JvmStatic
    fun initialize(config: TwitterConfig) {
    }
}

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class DefaultLogger(val logLevel: Int)

class TwitterConfig private constructor(
    val context: Context,
    val logger: DefaultLogger?,
    val authConfig: TwitterAuthConfig?,
    val debug: Boolean,
) {
    class Builder(context: Context) {
        private val context = context.applicationContext
        private var logger: DefaultLogger? = null
        private var authConfig: TwitterAuthConfig? = null
        private var debug = false

        fun logger(logger: DefaultLogger) = apply { this.logger = logger }
        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { this.authConfig = authConfig }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = TwitterConfig(context, logger, authConfig, debug)
    }
}

class Result<T>(@JvmField val data: T?)

class TwitterException(message: String) : RuntimeException(message)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}
