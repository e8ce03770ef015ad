/*
 * Drives MainActivity under Robolectric against a MockWebServer, covering the whole search path:
 * form input, the request sent, the result list, error dialogs, retries, cancelling and the send
 * button's animation. setUp points ApiClient at the mock server before the activity is built, so
 * every call in a test reaches that server, and tearDown clears it again. Replies are JSON strings
 * built by ms, leg, trip, json and reply, then queued on the server. OkHttp delivers on real
 * threads while the main looper moves only when idled, so tests wait with until, which alternates
 * looper time and real sleep.
 */
package com.fenverio.circumvesuviana

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fenverio.circumvesuviana.adapter.PercorsiAdapter
import com.fenverio.circumvesuviana.model.Risposta
import com.fenverio.circumvesuviana.network.ApiClient
import com.fenverio.circumvesuviana.network.CallbackWithRetry
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.lang.reflect.Proxy
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import retrofit2.Call
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val server = MockWebServer()
    private lateinit var a: MainActivity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The install source is recorded with null installer and initiator, as StartApp does,
        // before the activity exists to read it.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
        server.start()
        // Clearing retrofit first makes getClient build a client for this test's server URL
        // instead of keeping one made for an earlier server; the activity is built only after
        // that.
        ApiClient.retrofit = null
        ApiClient.getClient(server.url("/").toString())
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Cleared again so no later test is handed a client aimed at this closed server.
        ApiClient.retrofit = null
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task falling due; with 0 it runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls c up to 500 times; each miss adds 20 ms of looper time and 10 ms of real sleep so
     * OkHttp's threads can deliver, bounding the wait at 10 s of looper time before the final
     * assert fails.
     */
    private fun until(c: () -> Boolean) {
        repeat(500) { if (c()) return; idle(20); Thread.sleep(10) }
        assertTrue(c())
    }

    /**
     * Idles first so any menu change the activity has posted is applied before the item is read.
     */
    private fun item(id: Int) = idle().let { a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id) }

    /**
     * Looks inside p when it is given, but falls back to the activity whenever p has no view with
     * that id.
     */
    private fun <T : View> v(id: Int, p: View? = null): T = p?.findViewById(id) ?: a.findViewById(id)

    private fun text(id: Int, p: View? = null) = v<TextView>(id, p).text.toString()

    /**
     * Null when no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The default names are ones the activity turns into station ids 1 and 22, as searchShowsTrips
     * checks in the request body.
     */
    private fun search(da: String = "NAPOLI PORTA NOLANA", ar: String = "SORRENTO") {
        a.departureField!!.setText(da)
        a.arrivalField!!.setText(ar)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // past the 800 ms debounce, as a device's clock is
        a.sendButton!!.performClick()
    }

    /**
     * Asserts the form is back to idle after a search ends: inputs and send enabled,
     * searchFinished set, only the now item shown, and no check mark on the button.
     */
    private fun form() {
        assertTrue(v<View>(R.id.data_scroll).isEnabled && v<View>(R.id.button_send).isEnabled && a.searchFinished)
        assertTrue(item(R.id.action_now).isVisible)
        assertFalse(item(R.id.action_stop).isVisible)
        assertFalse(a.sendButton!!.isCurrentStateSuccess)
    }

    /**
     * A JSON string in the server's /Date(millis)/ form for h:m on one fixed day in the default
     * zone; every trip here departs at ms(8, 5).
     */
    private fun ms(h: Int, m: Int) = "\"/Date(${DateTime(2024, 5, 6, h, m).millis})/\""

    /**
     * One leg: c is its code, o and d its station ids, r its delay and s whether it is suppressed;
     * it departs 08:05 and arrives at end.
     */
    private fun leg(c: Int, o: Int, d: Int, r: Int, s: Boolean, end: String = ms(9, 35)) =
        """{"codice":$c,"origine":$o,"destinazione":$d,"partenzaOrigine":${ms(8, 5)},"arrivoDestinazione":$end,"ritardo":$r,"soppressa":$s}"""

    /**
     * A trip from station 1 to 22 leaving 08:05 and arriving at end, holding the given legs.
     */
    private fun trip(end: String, vararg legs: String) =
        """{"partenza":${ms(8, 5)},"arrivo":$end,"origine":1,"destinazione":22,"percorsi":[${legs.joinToString(",")}]}"""

    private fun json(vararg trips: String) = """{"CorsePercorso":[${trips.joinToString(",")}]}"""

    private fun reply(vararg trips: String) = MockResponse().setBody(json(*trips))

    /**
     * Draws the send button on a new canvas and returns the canvas shadow, which counts the arcs
     * and paths drawn, so the button's state can be read from its drawing.
     */
    private fun drawn() = shadowOf(Canvas().also { a.sendButton!!.draw(it) })

    @Test
    fun searchShowsTrips() {
        search()
        // While the request is out only the stop item shows and the inputs are locked.
        assertTrue(item(R.id.action_stop).isVisible)
        assertFalse(item(R.id.action_now).isVisible)
        assertFalse(v<View>(R.id.data_scroll).isEnabled || v<View>(R.id.auto_da).isEnabled)
        // The reply is queued after the click, since the server's default queue holds the request
        // until one arrives. The second trip has a suppressed first leg to station 2 and a second
        // leg on to 22.
        server.enqueue(reply(trip(ms(9, 35), leg(1001, 1, 22, 3, false)),
            trip(ms(10, 0), leg(1003, 1, 2, 5, true), leg(2004, 2, 22, 0, false))))
        val rv = v<RecyclerView>(R.id.recycler_view)
        until { rv.isShown && rv.findViewHolderForAdapterPosition(1) != null }
        // The request the client must send: a JSON POST with fixed headers, stations as ids, and
        // date and time exactly as the two buttons show them.
        val r = server.takeRequest()
        assertEquals("POST /Home/Create", "${r.method} ${r.path}")
        assertEquals("application/json", r.getHeader("Content-Type"))
        assertEquals("XMLHttpRequest", r.getHeader("X-Requested-With"))
        assertEquals("http://time1.eavsrl.it/", r.getHeader("Referer"))
        val b = JsonParser.parseString(r.body.readUtf8()).asJsonObject
        assertEquals(listOf(1, 22), listOf(b["origine"].asInt, b["destinazione"].asInt))
        assertEquals(text(R.id.button_data), b["data"].asString)
        assertEquals(text(R.id.button_ora), b["ora"].asString)
        val h = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("08:05 NAPOLI PORTA NOLANA 09:35 SORRENTO",
            listOf(R.id.orario_partenza, R.id.luogo_partenza, R.id.orario_arrivo, R.id.luogo_arrivo).joinToString(" ") { text(it, h) })
        // 01:30 is 09:35 minus 08:05.
        assertEquals(a.getString(R.string.durata_viaggio, "01:30"), text(R.id.durata_viaggio, h))
        // The leg views of each trip, in order: one for the first trip, two for the second.
        val legs = (0..1).map { i ->
            v<ViewGroup>(R.id.percorsi_layout, rv.findViewHolderForAdapterPosition(i)!!.itemView).let { g -> (0 until g.childCount).map(g::getChildAt) }
        }
        assertEquals(listOf(1, 2), legs.map { it.size })
        assertEquals(a.getString(R.string.codice, "1001"), text(R.id.codice, legs[0][0]))
        // Names come from the ids: the second trip's first leg runs from 1 to 2.
        assertEquals("NAPOLI PORTA NOLANA NAPOLI GARIBALDI", text(R.id.origine, legs[1][0]) + " " + text(R.id.destinazione, legs[1][0]))
        val (y, n) = View.VISIBLE to View.GONE
        // For each of the three legs, the visibility of ritardo, soppressa and singleton_layout:
        // the delay shows only on the running leg with delay 3, not on the suppressed leg with 5
        // nor the leg with 0; soppressa only on the suppressed leg; singleton_layout only on the
        // legs of the two-leg trip.
        assertEquals(listOf(y, n, n, n, y, y, n, n, y),
            legs.flatten().flatMap { l -> listOf(R.id.ritardo, R.id.soppressa, R.id.singleton_layout).map { v<View>(it, l).visibility } })
        // After success the button keeps its check mark and both menu items hide, while the form
        // is usable again.
        assertTrue(a.sendButton!!.isCurrentStateSuccess)
        assertFalse(item(R.id.action_now).isVisible || item(R.id.action_stop).isVisible)
        assertTrue(v<View>(R.id.data_scroll).isEnabled && a.searchFinished)
    }

    @Test
    fun unknownStationOrNoNetworkSendsNothing() {
        // An unknown name puts an error on that field and ends the search, leaving the form idle.
        search(da = "NOWHERE")
        assertEquals(a.getString(R.string.error_invalid_da), a.departureField!!.error)
        form()
        search(ar = "NOWHERE")
        assertEquals(a.getString(R.string.error_invalid_a), a.arrivalField!!.error)
        form()
        // With no active network the search stops at a dialog; the last assert shows that none of
        // the three attempts reached the server.
        shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        search()
        assertEquals(a.getString(R.string.no_internet), dialog())
        form()
        assertEquals(0, server.requestCount)
    }

    @Test
    fun noRouteOrServerError() {
        // An empty trip list means no route and an HTTP 500 means a server fault; each reply is
        // queued before its search.
        for ((res, msg) in listOf(reply() to R.string.no_route, MockResponse().setResponseCode(500) to R.string.no_server)) {
            server.enqueue(res)
            search()
            until { dialog() == a.getString(msg) }
            form()
        }
    }

    @Test
    fun dropRetriesThreeTimesThenNoServer() {
        // DISCONNECT_AT_START drops every connection with no reply, so each try fails with an I/O
        // error: a first try plus three retries uses all four, then the no_server dialog shows.
        repeat(4) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        search()
        until { dialog() != null }
        assertEquals(a.getString(R.string.no_server), dialog())
        assertEquals(4, server.requestCount)
        form()
    }

    @Test
    fun stopOrBackCancels() {
        // The same checks run for the stop item and for the back key.
        for (stop in listOf({ a.onOptionsItemSelected(item(R.id.action_stop)) }, { a.onBackPressed() })) {
            // n is the count once this search's request arrives; waiting for it makes sure the
            // call is in flight when stopped.
            val n = server.requestCount + 1
            search()
            until { server.requestCount == n }
            stop()
            assertTrue(a.pendingCall!!.isCanceled)
            assertFalse(a.isFinishing)
            // The reply is queued only after cancelling, so it reaches the held request too late;
            // 30 rounds of 100 ms looper time and 20 ms sleep give any late result or retry time
            // to show.
            server.enqueue(reply(trip(ms(9, 35), leg(1001, 1, 22, 0, false))))
            repeat(30) { idle(100); Thread.sleep(20) }
            form()
            assertFalse(v<View>(R.id.recycler_view).isShown)
            // No new request means the canceled call was not retried.
            assertEquals(n, server.requestCount)
        }
    }

    @Test
    fun backFromResults() {
        server.enqueue(reply(trip(ms(9, 35), leg(1001, 1, 22, 0, false))))
        search()
        // The first back leaves the results for the form without finishing; a second back from the
        // form finishes the activity.
        until { a.sendButton!!.isCurrentStateSuccess }
        a.onBackPressed()
        assertFalse(a.isFinishing || v<View>(R.id.recycler_view).isShown)
        assertTrue(v<View>(R.id.data_scroll).isShown)
        form()
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun adapterParsing() {
        // A null list gives zero items rather than failing.
        assertEquals(0, PercorsiAdapter(a, null).itemCount)
        // A leg arrival that cannot be parsed leaves the duration text empty instead of throwing.
        val bad = "\"/Date(x)/\""
        val empty = a.getString(R.string.durata_viaggio, "")
        val l = bind(trip(ms(9, 35), leg(1, 1, 22, 0, false, bad))).percorsiLayout.getChildAt(0)
        assertEquals(empty, text(R.id.durata_viaggio, l))
    }

    /**
     * Parses the JSON with Gson into Risposta, then creates and binds the first holder under a
     * bare FrameLayout parent.
     */
    private fun bind(t: String): PercorsiAdapter.ViewHolder {
        val p = PercorsiAdapter(a, Gson().fromJson(json(t), Risposta::class.java).corsePercorso)
        return p.onCreateViewHolder(FrameLayout(a), 0).also { p.onBindViewHolder(it, 0) }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun retryDelays() {
        var sent = 0
        var failed = 0
        var canceled = false
        // A proxy Call: clone returns the same proxy, enqueue is counted, isCanceled reads the
        // flag, and every other method returns null.
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { p, m, _ ->
            if (m.name == "enqueue") sent++
            when (m.name) { "clone" -> p; "isCanceled" -> canceled; else -> null }
        } as Call<String>
        // Each callback made by cb starts its own retry count.
        val cb = {
            object : CallbackWithRetry<String>() {
                override fun onResponse(c: Call<String>, r: Response<String>) {}
                override fun onFailedAfterRetry(c: Call<String>?, t: Throwable?) { failed++ }
            }
        }
        val c = cb()
        // Retries wait 300, 600 and 1200 ms: each re-send is absent 1 ms before its delay and
        // present at it.
        for ((i, d) in listOf(300L, 600L, 1200L).withIndex()) {
            c.onFailure(call, IOException())
            idle(d - 1)
            assertEquals(i, sent)
            idle(1)
            assertEquals(i + 1, sent)
        }
        // A fourth failure sends nothing more and is reported once through onFailedAfterRetry.
        c.onFailure(call, IOException())
        idle(5000)
        assertEquals(listOf(3, 1), listOf(sent, failed))
        // A canceled call failing with the message Canceled is not sent again.
        canceled = true
        cb().onFailure(call, IOException("Canceled"))
        idle(5000)
        assertEquals(3, sent)
    }

    @Test
    fun loadingButtonStates() {
        // With the choreographer paused, frame callbacks fire only as idle moves the looper clock,
        // so animators advance with each step.
        ShadowChoreographer.setPaused(true)
        val b = a.sendButton!!
        // step(n) moves the clock n times 10 ms.
        val step = { n: Int -> repeat(n) { idle(10) } }
        b.startLoading()
        // After 100 ms the arc's angle, sweep and alpha have all left their start values, and one
        // arc is drawn.
        step(10)
        assertFalse(b.isCurrentStateSuccess)
        assertTrue(b.currentNumber > 0 && b.animatedFloatValue > 40f && b.animatedIntValue > 0)
        assertEquals(1, drawn().arcPaintHistoryCount)
        b.loadingSuccessful()
        // 400 ms outlasts both 300 ms animators of the check mark.
        step(40)
        assertTrue(b.isCurrentStateSuccess && b.altAnimatedIntValue == 255 && !b.scaledPath!!.isEmpty)
        // Each mark ends at its full size: the frames' scales do not multiply
        val size = { p: Path? -> RectF().also { p!!.computeBounds(it, true) }.width() / minOf(b.width, b.height) }
        // The check runs from cx - 0.45s to cx + 0.5s, with s half the shorter side, so its width
        // is 0.95 / 2 = 0.475 of that side.
        assertEquals(0.475f, size(b.scaledPath), 0.01f)
        assertEquals(1, drawn().pathPaintHistoryCount)
        b.cancelLoading()
        assertFalse(b.isCurrentStateSuccess)
        // After cancelLoading the button draws as a plain button, with no path.
        assertEquals(0, drawn().pathPaintHistoryCount)
        b.loadingFailed()
        // 1100 ms: past the 300 ms fade and growth, short of the 1200 ms return to idle.
        step(110)
        assertTrue(b.altAnimatedIntValue == 255 && !b.firstScaledPath!!.isEmpty && !b.secondScaledPath!!.isEmpty)
        // Each cross stroke spans 2 × 0.18 = 0.36 of the shorter side.
        assertEquals(0.36f, size(b.firstScaledPath), 0.01f)
        assertEquals(0.36f, size(b.secondScaledPath), 0.01f)
        assertEquals(2, drawn().pathPaintHistoryCount)
        // Another 200 ms reaches 1300 ms, past 1200, so the deferred reset has run and neither arc
        // nor path is drawn.
        step(20)
        assertEquals(0, drawn().pathPaintHistoryCount + drawn().arcPaintHistoryCount)
    }
}
