package com.fenverio.circumvesuviana.network

import android.os.Handler
import retrofit2.Call
import retrofit2.Callback
import unnamed.DispatchRunnable
import kotlin.math.max
import kotlin.math.pow

abstract class CallbackWithRetry<T> : Callback<T> {
    companion object {
        /**
         * Maximum retries for any call
         */
        private const val mRetryCount = 3
    }

    /**
     * Number of retries done so far
     * Delay = 300 * (2 ^ (retry count - 1))
     */
    private var retryCount = 0

    /**
     * Delays are 300, 600 and 1200 ms; the fourth failure calls onFailedAfterRetry. retryCount is
     * never reset, so use one instance per call. A cancelled call is not sent again.
     */
    override fun onFailure(call: Call<T>, t: Throwable) {
        if (call.isCanceled) return
        // Increment the retry count
        if (++retryCount <= mRetryCount) {
            // Calculate the delay
            val retryDelay = (500 * 0.6 * 2.0.pow(
                max(
                    0,
                    retryCount - 1
                ).toDouble()
            )).toInt()
            // Handler() binds to the calling thread's Looper, so failures must arrive on a Looper
            // thread.
            val mainHandler = Handler()
            mainHandler.postDelayed(DispatchRunnable(this, call, 1), retryDelay.toLong())
        } else onFailedAfterRetry(call, t)
    }

    abstract fun onFailedAfterRetry(
        call: Call<T>?,
        t: Throwable?
    )
}
