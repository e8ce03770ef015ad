/*
 * Drives MainActivity under Robolectric through what a user does with it: the station fields, date
 * and time pickers, toolbar menu actions, remembered preferences, pinned shortcuts, the warnings
 * dialog, the info dialog and push notifications. Every test gets a fresh activity from build or
 * open, which first records an empty install source and moves the clock forward. The small helpers
 * drain the main looper, click menu items and reach into the warnings fragment's dialog. Tests
 * that need the network point ApiClient or the timeline property at a MockWebServer. Filtering and
 * loading finish asynchronously, so some checks poll the looper with short sleeps.
 */
package com.fenverio.circumvesuviana

import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.applovin.sdk.AppLovinSdk
import com.fenverio.circumvesuviana.fragment.WarningsFragment
import com.fenverio.circumvesuviana.network.ApiClient
import com.fenverio.circumvesuviana.service.MessagingService
import com.fenverio.custom.LoadingButton
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class FormTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The package name prefixes the preferences file, the shortcut actions and the store links
     * checked below.
     */
    private val pkg = app.packageName

    // The host as a device: the app installed, and up longer than the search's 800 ms debounce
    private fun build(i: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, i).also {
        shadowOf(app.packageManager).setInstallSourceInfo(pkg, null, null)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }.setup()

    /**
     * Runs before each test, so a warnings load started by any test fails at once; warnings()
     * replaces the property with its own server.
     */
    @Before
    fun timelineHere() {
        System.setProperty("twitter.api", "http://127.0.0.1:1/") // nothing listens there
    }

    private fun open(i: Intent? = null) = build(i).get()
    /**
     * Runs the tasks queued on the main looper; work posted by the activity only shows on screen
     * after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Clicks a toolbar item, then drains the looper so the work the action posts is done before
     * any assertion.
     */
    private fun MainActivity.menu(id: Int) = shadowOf(this).clickMenuItem(id).also { idle() }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * The fragment is found through the string it is tagged with; null means it was never shown.
     */
    private fun MainActivity.warnings() =
        supportFragmentManager.findFragmentByTag(getString(R.string.action_warnings)) as WarningsFragment?
    private fun MainActivity.warning() = warnings()!!.dialog!!.findViewById<TextView>(R.id.message_view).text.toString()

    @Test
    fun start() {
        // Clearing these SDK fields first means the last three assertions show that launching the
        // activity sets them to max.
        val sdk = AppLovinSdk.getInstance(app)
        sdk.mediationProvider = null
        sdk.configuration = null
        AdRegistration.networkInfo = null
        val a = open()
        val now = DateTime()
        // On the idle form the toolbar shows the now action and hides stop.
        assertTrue(a.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_now).isVisible)
        assertFalse(a.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_stop).isVisible)
        // Joining the two texts checks that both fields are empty with a single assertion.
        assertEquals("", a.departureField!!.text.toString() + a.arrivalField!!.text)
        assertEquals(View.GONE, a.findViewById<View>(R.id.button_clear_da).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.button_clear_a).visibility)
        assertTrue(a.findViewById<View>(R.id.fab_swap).hasOnClickListeners())
        // Both buttons start at the current moment, shown as dd/MM/yyyy and HH:mm.
        assertEquals(now.toString("dd/MM/yyyy"), a.text(R.id.button_data))
        assertEquals(now.toString("HH:mm"), a.text(R.id.button_ora))
        assertTrue(a.findViewById<View>(R.id.button_send) is LoadingButton)
        assertEquals("max", sdk.mediationProvider)
        assertEquals("max", sdk.configuration!!.mediationProvider)
        assertEquals(DTBAdNetwork.MAX, AdRegistration.networkInfo!!.adNetwork)
    }

    @Test
    fun suggestions() {
        val a = open()
        val names = app.resources.openRawResource(R.raw.stations).reader().readLines()
            .map { it.substringAfter(';') }.toSortedSet().toList()
        val ad = a.departureField!!.adapter
        // Both fields share one adapter instance, so filtering one field changes the suggestions
        // of the other.
        assertSame(ad, a.arrivalField!!.adapter)
        assertEquals(names, (0 until ad.count).map { ad.getItem(it) })
        a.arrivalField!!.setText("som")
        // Filtering runs off the main thread: this polls up to 100 times, 20 ms apart, idling the
        // looper until at most one item is left.
        repeat(100) { if (ad.count > 1) { idle(); Thread.sleep(20) } }
        assertEquals(listOf("SOMMA VESUVIANA"), (0 until ad.count).map { ad.getItem(it) })
    }

    @Test
    fun clear() {
        val a = open()
        a.departureField!!.setText("BARRA")
        a.arrivalField!!.setText("META")
        // Each clear button is visible once its field holds text; a click empties the field, and
        // the field's watcher hides the button again.
        for ((f, id) in listOf(a.departureField!! to R.id.button_clear_da, a.arrivalField!! to R.id.button_clear_a)) {
            val b = a.findViewById<View>(id)
            assertEquals(View.VISIBLE, b.visibility)
            b.performClick()
            assertEquals("", f.text.toString())
            assertEquals(View.GONE, b.visibility)
        }
    }

    @Test
    fun swap() {
        val a = open()
        a.departureField!!.setText("BARRA")
        a.arrivalField!!.setText("META")
        a.findViewById<View>(R.id.fab_swap).performClick()
        assertEquals("META", a.departureField!!.text.toString())
        assertEquals("BARRA", a.arrivalField!!.text.toString())
    }

    @Test
    fun dateAndTime() {
        val a = open()
        // Opens the picker, sets 2 January 2020 (month 0 is January), presses the given button and
        // drains the looper.
        fun date(which: Int) {
            a.findViewById<View>(R.id.button_data).performClick()
            val d = dialog() as DatePickerDialog
            assertEquals(a.getString(R.string.today), d.getButton(BUTTON_NEUTRAL).text)
            d.updateDate(2020, 0, 2)
            d.getButton(which).performClick()
            idle()
        }
        val today = DateTime().toString("dd/MM/yyyy")
        date(BUTTON_POSITIVE)
        assertEquals("02/01/2020", a.text(R.id.button_data))
        // The neutral button ignores the date set on the picker and moves to today.
        date(BUTTON_NEUTRAL)
        assertEquals(today, a.text(R.id.button_data))
        // Picks 02/01/2020 again, so the time step starts from a known day.
        date(BUTTON_POSITIVE)
        a.findViewById<View>(R.id.button_ora).performClick()
        val t = dialog() as TimePickerDialog
        assertTrue(shadowOf(t).is24HourView)
        t.updateTime(7, 5)
        t.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("07:05", a.text(R.id.button_ora))
        // Nuuk's clocks skip from 23:00 to midnight on 30/03/2024: 23:30 moves to the next hour
        a.selectedDateTime = DateTime(2024, 3, 30, 12, 0, DateTimeZone.forID("America/Nuuk"))
        a.findViewById<View>(R.id.button_ora).performClick()
        (dialog() as TimePickerDialog).apply { updateTime(23, 30) }.getButton(BUTTON_POSITIVE).performClick()
        // Moving 23:30 forward crosses midnight, so the date button changes along with the time.
        assertEquals("31/03/2024 00:30", a.text(R.id.button_data) + " " + a.text(R.id.button_ora))
        // The now action sets the date and time back to the present.
        a.menu(R.id.action_now)
        assertEquals(today, a.text(R.id.button_data))
        assertEquals(DateTime().toString("HH:mm"), a.text(R.id.button_ora))
    }

    @Test
    fun back() {
        val a = open()
        // A single back press on the idle form finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun remembered() {
        // The default preferences file, named after the package plus _preferences, holds the
        // partenza and arrivo keys.
        val p = app.getSharedPreferences("${pkg}_preferences", 0)
        // A lowercase partial name is stored, and the activity shows it normalized to the full
        // station name.
        p.edit().putString("partenza", "somma").commit()
        var c = build()
        assertEquals("SOMMA VESUVIANA", c.get().departureField!!.text.toString())
        c.get().arrivalField!!.setText("META")
        // Pausing and stopping writes both fields back, with departure saved in its normalized
        // form.
        c.pause().stop()
        assertEquals("SOMMA VESUVIANA", p.getString("partenza", null))
        assertEquals("META", p.getString("arrivo", null))
        c = build()
        assertEquals("META", c.get().arrivalField!!.text.toString())
    }

    @Test
    fun shortcuts() {
        val server = MockWebServer()
        // Dropping the cached Retrofit instance lets getClient build a new one against the mock
        // server's URL.
        ApiClient.retrofit = null
        ApiClient.getClient(server.url("/").toString())
        try {
            val a = open()
            a.menu(R.id.action_outward_trip)
            a.menu(R.id.action_return_trip)
            val s = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts
            // Outward is pinned before return, and the zip below depends on that order.
            assertEquals(listOf("$pkg.OUTWARD_TRIP", "$pkg.RETURN_TRIP"), s.map { it.intent!!.action })
            app.getSharedPreferences("${pkg}_preferences", 0).edit()
                .putString("partenza", "BARRA").putString("arrivo", "META").commit()
            // Outward asks for BARRA to META as ids 5 to 19, and return swaps them to 19 to 5.
            for ((i, ids) in s.zip(listOf(5 to 19, 19 to 5))) {
                val b = open(i.intent)
                // Launching from a shortcut sets searchState to 1 with no click on the search
                // button.
                assertEquals(1, b.searchState)
                // Waits up to 5 seconds for the search request; a null here would make the !!
                // throw.
                val r = server.takeRequest(5, SECONDS)!!
                assertEquals(MainActivity.RICHIESTA_PATH, r.path)
                val body = r.body.readUtf8()
                // Passing the body as the message shows the whole request when the assertion
                // fails.
                assertTrue(body, body.contains("\"origine\":${ids.first}") && body.contains("\"destinazione\":${ids.second}"))
                b.onBackPressed()
                assertTrue(b.isFinishing)
            }
        } finally {
            server.shutdown()
            ApiClient.retrofit = null
        }
    }

    @Test
    fun warnings() {
        val server = MockWebServer()
        // Two responses are queued: the first load gets two items, the second load gets an empty
        // list.
        server.enqueue(MockResponse().setBody("""[{"id":2,"text":"Sciopero"},{"id":1,"text":"Ritardi"}]"""))
        server.enqueue(MockResponse().setBody("[]"))
        System.setProperty("twitter.api", server.url("/").toString())
        val ex = PausedExecutorService()
        // AsyncTask work waits in the paused executor until runAll, so the loading text can be
        // checked first.
        ShadowPausedAsyncTask.overrideExecutor(ex)
        val loading = app.getString(R.string.loading)
        // Asserts the dialog first shows the loading text, releases the queued task, then polls up
        // to 250 times, 20 ms apart, until the text changes.
        fun MainActivity.load(): String {
            assertEquals(loading, warning())
            ex.runAll()
            repeat(250) { if (warning() == loading) { idle(); Thread.sleep(20) } }
            return warning()
        }
        fun MainActivity.rows() = warnings()!!.dialog!!.findViewById<ListView>(R.id.list_view).let { l ->
            (0 until l.count).map { (l.adapter.getView(it, null, l) as TextView).text.toString() }
        }
        fun MainActivity.empty() = warnings()!!.dialog!!.findViewById<View>(R.id.empty_view).visibility
        val a = open()
        assertNull(a.warnings())
        a.menu(R.id.action_warnings)
        // The message view reads no_warning even when rows loaded, so rows and empty_view are what
        // tell the two cases apart.
        assertEquals(a.getString(R.string.no_warning), a.load())
        assertEquals("/1.1/statuses/user_timeline.json?screen_name=OrarioEav", server.takeRequest().path)
        // Rows keep the server's order: id 2 comes before id 1.
        assertEquals(listOf("Sciopero", "Ritardi"), a.rows())
        assertEquals(View.GONE, a.empty())
        val c = build()
        // A new intent carrying google.message_id opens the warnings dialog on an activity that is
        // already running.
        c.newIntent(Intent().putExtra("google.message_id", "1"))
        idle()
        assertEquals(a.getString(R.string.no_warning), c.get().load())
        assertEquals(listOf<String>(), c.get().rows())
        assertEquals(View.VISIBLE, c.get().empty())
        server.shutdown()
        // With the server shut down, the load ends with the no_server message.
        assertEquals(a.getString(R.string.no_server), open(Intent().putExtra("google.message_id", "1")).load())
        // With no active network the dialog shows no_internet right away, so warning() is read
        // directly, without load().
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val d = build()
        assertNull(d.get().warnings())
        d.newIntent(Intent().putExtra("google.message_id", "1"))
        idle()
        assertEquals(a.getString(R.string.no_internet), d.get().warning())
    }

    @Test
    fun timeBoard() {
        val a = open()
        // A known station, after trimming and case folding, opens its own board by id; empty or
        // unknown text opens the general board.
        for ((s, url) in listOf(" barra" to "http://teleind.eavsrl.it/teleindicatori/?stazione=5",
            "" to "http://time3.eavsrl.it/", "ROMA" to "http://time3.eavsrl.it/")) {
            a.departureField!!.setText(s)
            a.menu(R.id.action_time_board)
            val i = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(url, i.dataString)
        }
    }

    @Test
    fun share() {
        val a = open()
        a.menu(R.id.action_share)
        val c = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, c.action)
        val i = c.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, i.action)
        assertEquals("text/plain", i.type)
        // With no store flag set, the shared text is the Play link followed by a newline.
        assertEquals("https://play.google.com/store/apps/details?id=$pkg\n", i.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun info() {
        val a = open()
        fun version() {
            val d = dialog() as AlertDialog
            assertTrue(d.findViewById<TextView>(android.R.id.message)!!.text.contains(": 1.0\n"))
            assertEquals(a.getString(R.string.my_apps), d.getButton(BUTTON_NEUTRAL).text)
            assertEquals(a.getString(R.string.rate_it), d.getButton(BUTTON_POSITIVE).text)
        }
        a.menu(R.id.action_info)
        version()
        // button1 is the positive (rate) button, which opens the market link.
        dialog().findViewById<View>(android.R.id.button1).performClick()
        idle()
        assertEquals("market://details?id=$pkg", shadowOf(a).nextStartedActivity.dataString)
        // These ten calls make eleven opens, and none vibrates; the twelfth open vibrates for 120
        // ms and adds the sircily button.
        repeat(10) { a.menu(R.id.action_info) }
        val v = shadowOf(a.getSystemService(Vibrator::class.java))
        assertFalse(v.isVibrating)
        a.menu(R.id.action_info)
        assertEquals(120L, v.milliseconds)
        val d = dialog() as AlertDialog
        assertEquals(a.getString(R.string.sircily), d.getButton(BUTTON_NEGATIVE).text)
        // The sircily button dismisses the dialog.
        d.getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(d.isShowing)
        // After that, the next open shows the normal version dialog again.
        a.menu(R.id.action_info)
        version()
    }

    @Test
    fun push() {
        val s = Robolectric.setupService(MessagingService::class.java)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // This message has no body key and posts no notification.
        val b = Bundle().apply { putString("gcm.n.e", "1") }
        s.onMessageReceived(RemoteMessage(b))
        assertEquals(0, nm.size())
        // Once a body is added, exactly one notification is posted with that text.
        b.putString("gcm.n.body", "Sciopero")
        s.onMessageReceived(RemoteMessage(b))
        val n = nm.allNotifications.single()
        assertEquals("Sciopero", n.extras.getCharSequence("android.text").toString())
        val i = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        // The notification's intent targets MainActivity, and launching with it opens the warnings
        // fragment.
        assertNotNull(open(i).warnings())
    }
}
