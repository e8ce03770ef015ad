/*
 * Checks, under Robolectric, the two modes of DispatchRunnable and of DeferredActionRunnable, and
 * KotlinRandomAdapter. Calls are proxies that log each method name and first argument into log, so
 * the order of calls can be asserted. The LoadingButton part draws onto a canvas that only counts
 * paths.
 */
package unnamed

import android.app.job.JobParameters
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.fenverio.circumvesuviana.network.CallbackWithRetry
import com.fenverio.custom.LoadingButton
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.source.hls.HlsSampleStreamWrapper
import java.lang.reflect.Proxy
import kotlin.random.Random
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RunnablesTest {
    private val log = mutableListOf<Any>()

    /**
     * clone answers with a new proxy logged as clone; every other method returns null.
     */
    private fun call(name: String): Call<Any?> = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(Call::class.java)
    ) { _, m, a ->
        log += "$name.${m.name}"
        a?.let { log += it[0] }
        if (m.name == "clone") call("clone") else null
    } as Call<Any?>

    @Test
    fun dispatchRunnable() {
        val cb = object : CallbackWithRetry<Any?>() {
            override fun onResponse(c: Call<Any?>, r: Response<Any?>) {}
            override fun onFailedAfterRetry(c: Call<Any?>?, t: Throwable?) {}
        }
        // Mode 1 clones the call and enqueues the clone with the callback, touching the original
        // only to clone it.
        DispatchRunnable(cb, call("call"), 1).run()
        assertEquals(listOf("call.clone", "clone.enqueue", cb), log)
        val svc = JobInfoSchedulerService()
        val p = JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)
        // Mode 0 ends the job on the service without asking for a reschedule.
        DispatchRunnable(svc, p, 0).run()
        assertTrue(shadowOf(svc).isJobFinished)
        assertFalse(shadowOf(svc).isRescheduleNeeded)
    }

    @Test
    fun deferredActionRunnable() {
        val w = object : HlsSampleStreamWrapper() {
            var seen: Boolean? = null
            override fun i() { seen = B }
        }
        // Mode 0 calls i() on the wrapper; the override records B at that moment.
        DeferredActionRunnable(w, 0).run()
        assertEquals(true, w.seen)
        var paths = 0
        val canvas = object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) { paths++ }
        }
        val b = LoadingButton(RuntimeEnvironment.getApplication())
        // With no background, draw paints only the button's own content, so paths counts just the
        // cross's two strokes.
        b.background = null
        b.loadingFailed()
        b.draw(canvas)
        assertEquals(2, paths)
        // Mode 1 after a failure resets the button, so the next draw adds no path.
        DeferredActionRunnable(b, 1).run()
        b.draw(canvas)
        assertEquals(2, paths)
        assertFalse(b.isCurrentStateSuccess)
        b.loadingSuccessful()
        // After success it leaves the state alone, since runDeferredAction acts only on a failure.
        DeferredActionRunnable(b, 1).run()
        assertTrue(b.isCurrentStateSuccess)
    }

    // Robolectric: kotlin.random.Random initialized in a plain JVM breaks later sandboxes
    @Test
    fun randomAdapter() {
        val a = KotlinRandomAdapter(Random(7))
        val k = Random(7)
        // setSeed throws and leaves the state as it was, so both sources, seeded with 7, still
        // give the same value for each call.
        assertThrows(UnsupportedOperationException::class.java) { a.setSeed(1) }
        assertEquals(
            listOf(k.nextInt(9), k.nextLong(), k.nextDouble(), k.nextBytes(5).toList()),
            listOf(a.nextInt(9), a.nextLong(), a.nextDouble(), ByteArray(5).also(a::nextBytes).toList())
        )
    }
}
