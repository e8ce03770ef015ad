// Stand-in for AppLovin's SDK (an ad service): no call leaves the machine. It keeps the mediation
// provider it is given and hands the listener its configuration at once.
package com.applovin.sdk

import android.content.Context

class AppLovinSdkConfiguration(val mediationProvider: String?)

class AppLovinSdk private constructor() {
    var mediationProvider: String? = null
    var configuration: AppLovinSdkConfiguration? = null

    interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance

        @JvmStatic
        fun initializeSdk(context: Context, listener: SdkInitializationListener) {
            val configuration = AppLovinSdkConfiguration(instance.mediationProvider)
            instance.configuration = configuration
            listener.onSdkInitialized(configuration)
        }
    }
}
