/*
 * Dialog button handler that opens the publisher's listing in the Amazon or Google store, chosen
 * by usesAmazonStore. It tries the store app's URI scheme first and, if that throws, the store's
 * web page; a second failure is ignored.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import com.fenverio.circumvesuviana.MainActivity
import com.safedk.android.utils.Logger

/** Opens the publisher's page in the app store. */
class StoreLinkClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
	override fun onClick(dialogInterface: DialogInterface, i: Int) {
		try {
			startActivitySafely(activity, Intent(Intent.ACTION_VIEW,
				if (activity.usesAmazonStore) Uri.parse("amzn://apps/android?s=com.example.publisher") else Uri.parse(
					"market://search?q=pub:Example+Publisher"
				)
			))
		} catch (e: Exception) {
			// Reached when starting the first intent throws, for example when no installed app
			// handles the store scheme.
			try {
				startActivitySafely(activity, Intent(Intent.ACTION_VIEW,
						if (activity.usesAmazonStore) Uri.parse("https://www.amazon.com/gp/mas/dl/android?s=com.example.publisher")
						else Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")))
			} catch (ignore: Exception) {
			}
		}
	}

	companion object {
		/** Logs the call, then starts the activity unless the intent is null. */
		@JvmStatic
		fun startActivitySafely(context: Context, intent: Intent?) {
			// Logs a fixed message on every call, even when the intent is null and nothing starts.
			Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
			if (intent == null) {
				return
			}
			context.startActivity(intent)
		}
	}
}
