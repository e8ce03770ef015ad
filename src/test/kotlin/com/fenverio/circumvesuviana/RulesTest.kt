/*
 * Checks the rules behind the form by calling them directly: station lookup in the raw station
 * file, station name normalization, the share link chosen from store flags, and the store intents
 * started by the info dialog's listeners. StationParser and Utils are called with the application
 * context; storeListeners builds one MainActivity and changes its store flags between listener
 * calls. stationParser feeds a stubbed raw file and then reloads the real one, so the stub list
 * does not stay around for later lookups.
 */
package com.fenverio.circumvesuviana

import android.app.Dialog
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import com.fenverio.circumvesuviana.utils.StationParser
import com.fenverio.circumvesuviana.utils.Utils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.StoreLinkClickListener
import unnamed.StoreRatingClickListener

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pkg = app.packageName

    @Test
    fun stationParser() {
        // The lookup trims whitespace and ignores case before matching.
        assertEquals(29, StationParser.getStationId(app, " \tsomma Vesuviana\n"))
        assertNull(StationParser.getStationId(app, "ROMA"))
        assertNull(StationParser.getStationId(app, ""))
        // A null context gives null instead of throwing.
        assertNull(StationParser.getStationId(null, "BARRA"))
        assertEquals("BARRA", StationParser.getStationName(app, 5))
        assertNull(StationParser.getStationName(app, 99))
        assertNull(StationParser.getStationName(null, 5))
        val ctx = object : ContextWrapper(app) {
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, null) {
                // Only A and B come back, so neither C;3, whose id is not a number, nor the
                // well-formed 4;D after it is kept.
                override fun openRawResource(id: Int) = "1;A;x\n2;B\nC;3\n4;D\n".byteInputStream()
            }
        }
        try {
            assertEquals(listOf("A", "B"), StationParser.getStationDb(ctx, true)!!.map { it.name })
        } finally {
            StationParser.getStationDb(app, true)
        }
    }

    @Test
    fun normalizeStationName() {
        // Built without its lifecycle, since normalizeStationName needs no views here.
        val a = MainActivity()
        // Each partial or loosely written name maps to a full name, and each full name must be a
        // real station id.
        for ((k, v) in listOf("castellammare" to "CASTELLAMMARE DI STABIA", " Via Monaci " to "VIA DEI MONACI",
            "ACCADIA" to "ACCADIA POSTO MOVIMENTO", "somma" to "SOMMA VESUVIANA", "Vesuvio - De Meis" to "VESUVIO DE MEIS (SGV)")) {
            assertEquals(v, a.normalizeStationName(k))
            assertNotNull(StationParser.getStationId(app, v))
        }
        // Text with no match comes back as it was, spaces included.
        assertEquals(" barra ", a.normalizeStationName(" barra "))
        assertEquals("", a.normalizeStationName(""))
    }

    @Test
    fun shareStore() {
        // The four flags go to Utils.share in order, and the helper returns the text of the
        // chooser's inner intent.
        fun link(vararg f: Boolean): String? {
            Utils.share(app, "", f[0], f[1], f[2], f[3])
            return shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                .getStringExtra(Intent.EXTRA_TEXT)
        }
        // The first flag that is true picks the link; with all four false, the Play link is used.
        assertEquals("https://www.amazon.com/gp/mas/dl/android?p=$pkg\n", link(true, true, true, true))
        assertTrue(link(false, true, true, true)!!.startsWith("https://appgallery.cloud.huawei.com/marketshare/app/C"))
        assertEquals("https://play.google.com/store/apps/details?id=$pkg\n", link(false, false, true, true))
        assertEquals("https://apps.samsung.com/appquery/appDetail.as?appId=$pkg\n", link(false, false, false, true))
        assertEquals("https://play.google.com/store/apps/details?id=$pkg\n", link(false, false, false, false))
    }

    @Test
    fun storeListeners() {
        shadowOf(app.packageManager).setInstallSourceInfo(pkg, null, null)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun open(l: DialogInterface.OnClickListener, amazon: Boolean = false, huawei: Boolean = false): String? {
            a.usesAmazonStore = amazon
            a.usesHuaweiStore = huawei
            // The listeners ignore both the dialog and the button index.
            l.onClick(Dialog(a), 0)
            // Null when the listener started nothing.
            return shadowOf(a).nextStartedActivity?.dataString
        }
        val rate = StoreRatingClickListener(a)
        val link = StoreLinkClickListener(a)
        assertEquals("market://details?id=$pkg", open(rate))
        assertEquals("amzn://apps/android?p=$pkg", open(rate, amazon = true))
        assertEquals("appmarket://details?id=$pkg", open(rate, huawei = true))
        assertEquals("market://search?q=pub:Example+Publisher", open(link))
        assertEquals("amzn://apps/android?s=com.example.publisher", open(link, amazon = true))
        // Registers a browser for https only; with checkActivities on, the market and amzn schemes
        // have no handler, so the listeners switch to web links.
        val web = ComponentName("web", "web.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(web)
        shadowOf(app.packageManager).addIntentFilterForActivity(web, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        shadowOf(app).checkActivities(true)
        try {
            assertEquals("https://play.google.com/store/apps/details?id=$pkg", open(rate))
            assertEquals("https://www.amazon.com/gp/mas/dl/android?p=$pkg", open(rate, amazon = true))
            assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", open(link))
            assertEquals("https://www.amazon.com/gp/mas/dl/android?s=com.example.publisher", open(link, amazon = true))
        } finally {
            // Turns the check off again so other tests can start activities that do not resolve.
            shadowOf(app).checkActivities(false)
        }
    }
}
