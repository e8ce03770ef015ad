package unnamed

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.fenverio.circumvesuviana.MainActivity

/** Receives the end of the ad SDK's set-up; the app has nothing more to do then. */
class SdkInitListener(@JvmField val activity: MainActivity) : AppLovinSdk.SdkInitializationListener {
	override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
	}
}
