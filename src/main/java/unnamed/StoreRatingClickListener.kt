/*
 * Handles a dialog button by opening this app's listing in a store app so the user can rate it.
 * Flags on the activity are checked in a fixed order, and the first one that holds picks the
 * store; the page is opened through safeStartActivity. If that attempt throws, the same checks run
 * again with addresses built from Utils constants, and any failure there is discarded.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.fenverio.circumvesuviana.MainActivity
import com.fenverio.circumvesuviana.utils.Utils
import com.safedk.android.utils.Logger

class StoreRatingClickListener(@JvmField val activity: MainActivity) : DialogInterface.OnClickListener {

    override fun onClick(d: DialogInterface?, which: Int) {
        try {
            // When several flags hold, the earlier branch wins. The package name makes each URI
            // point at this app's own page.
            if (activity.usesAmazonStore) { // Amazon app store
                safeStartActivity(
                    activity,
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=${activity.packageName}"),
                    ),
                )
            } else if (activity.usesHuaweiStore) {
                safeStartActivity(
                    activity,
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=${activity.packageName}"),
                    ),
                )
            } else if (activity.isInstalledFromPlayStore(activity)) {
                safeStartActivity(
                    activity,
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"),
                    ),
                )
            } else if (activity.hasReviewAuthority) {
                safeStartActivity(
                    activity,
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("samsungapps://AppRating/${activity.packageName}"),
                    ),
                )
            } else {
                // When no flag or installation check holds, the same market URI as the Play Store
                // branch is still tried.
                safeStartActivity(
                    activity,
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"),
                    ),
                )
            }
        } catch (e: Exception) {
            // Reached when the first start throws, for example ActivityNotFoundException when no
            // app handles the scheme. Each fallback address is a Utils prefix with the package
            // name appended.
            try {
                if (activity.usesAmazonStore) {
                    // Amazon as alternative
                    safeStartActivity(
                        activity,
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(Utils.AMAZON_STORE + activity.packageName),
                        ),
                    )
                } else if (activity.usesHuaweiStore) {
                    // Utils.AppGalleryReview is used as a format string, and its argument is this
                    // fixed text rather than the package name.
                    val url = String.format(Utils.AppGalleryReview, "YOUR_APPGALLERY_APP_ID")
                    safeStartActivity(
                        activity,
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(url),
                        ),
                    )
                } else if (activity.isInstalledFromPlayStore(activity)) {
                    safeStartActivity(
                        activity,
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(Utils.PLAY_STORE + activity.packageName),
                        ),
                    )
                } else if (activity.hasReviewAuthority) {
                    safeStartActivity(
                        activity,
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(Utils.GALAXY_STORE + activity.packageName),
                        )
                    )
                } else {
                    safeStartActivity(
                        activity,
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(Utils.PLAY_STORE + activity.packageName),
                        ),
                    )
                }
            } catch (e1: Exception) {
            }
        }
    }

    companion object {
        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            // The log line is written before the null check, so it appears even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            // Exceptions from startActivity are not caught here; they reach the handlers in
            // onClick.
            context.startActivity(intent)
        }
    }
}
