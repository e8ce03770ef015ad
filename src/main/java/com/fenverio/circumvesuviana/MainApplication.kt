/*
 * Installs multidex support when the base context attaches. On create, it logs and runs the
 * DexBridge hook before the normal application startup, then publishes the application context
 * through a companion property that only this class can set.
 */
package com.fenverio.circumvesuviana

import android.annotation.SuppressLint
import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

class MainApplication : MultiDexApplication() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
            private set
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this);
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/fenverio/circumvesuviana/MainApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);

        super.onCreate()

        appContext = applicationContext
    }
}
