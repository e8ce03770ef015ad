// Stand-in for Amazon's ad SDK (an ad service, not served here): it keeps what the app registers
// and shows no ads.
package com.amazon.device.ads

import android.content.Context

/**
 * Every call here only stores its arguments in static fields; unlike Amazon's SDK, getInstance
 * starts no SDK initialization.
 */
enum class DTBAdNetwork { MAX }

enum class MRAIDPolicy { CUSTOM }

class DTBAdNetworkInfo(val adNetwork: DTBAdNetwork)

class AdRegistration private constructor(val appKey: String, val context: Context) {
    companion object {
        private var instance: AdRegistration? = null
        var networkInfo: DTBAdNetworkInfo? = null
        var mraidVersions: Array<String> = emptyArray()
        var mraidPolicy: MRAIDPolicy? = null

        @JvmStatic
        fun getInstance(appKey: String, context: Context): AdRegistration =
            instance ?: AdRegistration(appKey, context.applicationContext).also { instance = it }

        @JvmStatic
        fun setAdNetworkInfo(info: DTBAdNetworkInfo) {
            networkInfo = info
        }

        @JvmStatic
        fun setMRAIDSupportedVersions(versions: Array<String>) {
            mraidVersions = versions
        }

        @JvmStatic
        fun setMRAIDPolicy(policy: MRAIDPolicy) {
            mraidPolicy = policy
        }
    }
}
