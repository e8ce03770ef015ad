/*
 * Runs deferred work on one of two kinds of object, chosen by the type code: 0 for an HLS sample
 * stream wrapper, and any other value for a loading button.
 */
package unnamed

import com.google.android.exoplayer2.source.hls.HlsSampleStreamWrapper
import com.fenverio.custom.LoadingButton

/** Runs one of two actions, chosen by [type]. */
class DeferredActionRunnable(private val value: Any, private val type: Int) : Runnable {
	override fun run() {
		when (type) {
			0 -> {
				val sampleStreamWrapper = value as HlsSampleStreamWrapper
				sampleStreamWrapper.B = true
				sampleStreamWrapper.i()
			}
			else -> (value as LoadingButton).runDeferredAction()
		}
	}
}
