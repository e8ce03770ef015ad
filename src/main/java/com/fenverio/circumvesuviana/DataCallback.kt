/*
 * Handles the reply of a route search for MainActivity. It acts only while the activity is not
 * finishing and its searchState is 1, so replies that arrive after stopSearch or showError reset
 * the state are dropped. A failure after retries, an error status or an empty route list ends in
 * showError. A non-empty list moves the activity to state 2 and fills its RecyclerView through a
 * PercorsiAdapter.
 */
package com.fenverio.circumvesuviana

import android.view.View
import com.fenverio.circumvesuviana.adapter.PercorsiAdapter
import com.fenverio.circumvesuviana.model.Risposta
import com.fenverio.circumvesuviana.network.CallbackWithRetry
import retrofit2.Call
import retrofit2.Response

class DataCallback(
    private val activity: MainActivity
) : CallbackWithRetry<Risposta>() {
    override fun onFailedAfterRetry(call: Call<Risposta>?, t: Throwable?) {
        // Every failure after the retries passes null, which showError turns into its server-error
        // text.
        if (!this.activity.isFinishing && this.activity.searchState == 1) {
            this.activity.showError(null)
        }
    }

    override fun onResponse(
        call: Call<Risposta>, response: Response<Risposta>
    ) {
        if (!this.activity.isFinishing && this.activity.searchState == 1) {
            val risposta = response.body()
            val percorsiList = risposta?.corsePercorso
            // A 2xx reply whose body is null or has no routes gets the no_route text. A non-2xx
            // reply gets null, which showError replaces with its server-error text.
            if (percorsiList == null || percorsiList.isEmpty()) {
                if (response.isSuccessful) {
                    this.activity.showError(this.activity.getString(R.string.no_route))
                } else {
                    this.activity.showError(null)
                }
            } else {
                this.activity.searchFinished = true
                this.activity.sendButton?.loadingSuccessful()
                // State 2 hides both the now and stop menu items once invalidateOptionsMenu makes
                // onPrepareOptionsMenu run again.
                this.activity.searchState = 2
                try {
                    this.activity.invalidateOptionsMenu()
                } catch (ignored: Throwable) {
                }

                this.activity.setViewsEnabled(this.activity.findViewById<View?>(R.id.data_scroll), true)
                val adapter = PercorsiAdapter(this.activity, percorsiList)
                this.activity.recyclerView?.setAdapter(adapter)
                this.activity.recyclerView?.visibility = View.VISIBLE
            }
        }
    }

}
