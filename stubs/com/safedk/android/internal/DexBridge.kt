// Stand-in for SafeDK's DexBridge (an ad-monitoring SDK that no registry here serves): the app
// start hook has nothing to do here.
package com.safedk.android.internal

import android.content.Context

object DexBridge {
    @JvmStatic
    fun appClassOnCreateBefore(context: Context) {
    }
}
