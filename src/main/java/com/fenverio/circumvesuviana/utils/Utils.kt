/*
 * Small helpers for text colouring, theme detection and sharing a store link. colorizeText wraps
 * text in an HTML font tag chosen by isDarkTheme, and htmlLegacy turns such markup into a Spanned
 * for display. share builds a plain-text send intent whose link depends on which store flag is
 * set.
 */
package com.fenverio.circumvesuviana.utils

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Spanned
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.fenverio.circumvesuviana.R

object Utils {

    const val AMAZON_STORE = "https://www.amazon.com/gp/mas/dl/android?p="
    const val PLAY_STORE = "https://play.google.com/store/apps/details?id="
    const val AppGalleryReview = "https://appgallery.cloud.huawei.com/marketshare/app/C%s"
    const val GALAXY_STORE = "https://apps.samsung.com/appquery/appDetail.as?appId="

    const val AppGalleryAppID = "APPGALLERY_APP_ID"

    /**
     * Dark theme uses the accent colour and light theme the dark primary colour. The hex literal
     * is used only if the colour resource cannot be found.
     */
    fun colorizeText(context: Context, tempText: String): String {
        return if(isDarkTheme(context)) {
            try {
                "<font color='${ContextCompat.getColor(context, R.color.colorAccent)}'>$tempText</font>"
            } catch (_: Resources.NotFoundException) {
                "<font color='#EB2A0C'>$tempText</font>"
            }
        } else {
            try {
                "<font color='${ContextCompat.getColor(context, R.color.colorPrimaryDark)}'>$tempText</font>"
            } catch (_: Resources.NotFoundException) {
                "<font color='#022A51'>$tempText</font>"
            }
        }
    }

    fun share(context: Context, shareText: String, amazon: Boolean, huawei: Boolean, google: Boolean, samsung: Boolean) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " ")
        val text = if (TextUtils.isEmpty(shareText)) "" else "$shareText\n \n"
        // Flags are checked in the order amazon, huawei, google, samsung. The first true one picks
        // the link, and with none set the Play link is used.
        if (amazon) sendIntent.putExtra(Intent.EXTRA_TEXT, text + AMAZON_STORE + context.packageName + '\n')
        else if (huawei) {
            // This link is built from the AppGalleryAppID constant, not from the package name.
            val appGalleryData = String.format(AppGalleryReview, AppGalleryAppID)
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + appGalleryData + '\n')
        } else if (google) sendIntent.putExtra(Intent.EXTRA_TEXT, text + PLAY_STORE + context.packageName + '\n')
        else if (samsung) sendIntent.putExtra(Intent.EXTRA_TEXT, text + GALAXY_STORE + context.packageName + '\n')
        else sendIntent.putExtra(Intent.EXTRA_TEXT, text + PLAY_STORE + context.packageName + '\n')
        try {
            val chooser = Intent.createChooser(sendIntent, context.getString(R.string.action_share))
            // NEW_TASK lets the chooser start from a non-Activity context; any failure to start it
            // is ignored.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (ex: Exception) {
        }
    }

    @Suppress("DEPRECATION")
    fun htmlLegacy(input: String): Spanned {
        return HtmlCompat.fromHtml(input, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun isDarkTheme(context: Context): Boolean {
        // Kotlin's infix and binds tighter than ==, so the night bits are masked first and then
        // compared.
        return context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
}
