// Stand-in for SafeDK's logger (an ad-monitoring SDK that no registry here serves): it writes the
// line to the Android log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
