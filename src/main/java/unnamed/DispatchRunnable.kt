package unnamed

import android.app.job.JobParameters

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.fenverio.circumvesuviana.network.CallbackWithRetry

import retrofit2.Call
import retrofit2.Callback

/** Runs one of two actions, chosen by [type]. */
class DispatchRunnable(private val value: Any, private val value2: Any, private val type: Int) : Runnable {
	@Suppress("UNCHECKED_CAST")
	override fun run() {
		// Type 0 finishes the job with no reschedule, and any other type sends the call again.
		when (type) {
			0 -> (value as JobInfoSchedulerService).jobFinished(value2 as JobParameters, false)
			// Enqueues a fresh copy of the call with the same callback
			else -> {
				// A Retrofit Call can be enqueued only once, so the clone is sent with the same
				// callback.
				val callback = value as CallbackWithRetry<*>
				(value2 as Call<Any?>).clone().enqueue(callback as Callback<Any?>)
			}
		}
	}
}
