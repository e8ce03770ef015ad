/*
 * Handles the search button. After debouncing, it reads the stations, date and time from the
 * activity's views and resolves both stations to ids; when all are valid, it serializes a
 * Richiesta into a JSON body. With a network connection it marks the search as running, disables
 * the form, shows loading and enqueues the request, storing the call on the activity and passing
 * the response to DataCallback; without one it shows an alert. Invalid input puts an error icon on
 * the faulty field, or only clears autoSearch.
 */
package unnamed

import android.os.SystemClock
import android.view.View
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenverio.circumvesuviana.DataCallback
import com.fenverio.circumvesuviana.MainActivity
import com.fenverio.circumvesuviana.R
import com.fenverio.circumvesuviana.model.Richiesta
import com.fenverio.circumvesuviana.network.ApiClient
import com.fenverio.circumvesuviana.network.RichiestaInterface
import com.fenverio.circumvesuviana.utils.NetworkUtils
import com.fenverio.circumvesuviana.utils.StationParser

import java.util.HashMap

import android.graphics.drawable.InsetDrawable

class SearchClickListener(private val activity: MainActivity) : View.OnClickListener {
	override fun onClick(view: View) {
		// Ignore clicks that come within 800 ms of the previous one
		if (SystemClock.elapsedRealtime() - activity.timestamp >= 800) {
			// Only accepted clicks reset the stamp, so taps are measured against the last accepted
			// one.
			activity.timestamp = SystemClock.elapsedRealtime()
			// searchFinished is set false below while a request is running, so clicks then do
			// nothing.
			if (activity.searchFinished) {
				val da = activity.departureField
				val a = activity.arrivalField
				val buttonData = activity.findViewById<AppCompatButton>(R.id.button_data)
				// A missing button or text becomes the string "null", which then fails the '/' and
				// ':' check.
				val data = buttonData?.text.toString()
				val buttonOra = activity.findViewById<AppCompatButton>(R.id.button_ora)
				val ora = buttonOra?.text.toString()
				var params: JsonObject? = null
				val stazioneDa = da?.text?.toString()
				val stazioneA = if (stazioneDa != null) a?.text?.toString() else null
				if (da != null && a != null && stazioneDa != null && stazioneA != null) {
					val errorIcon = ContextCompat.getDrawable(activity, R.drawable.ic_red_error)
					val isRtl = ViewCompat.getLayoutDirection(da) == View.LAYOUT_DIRECTION_RTL
					val iconPadding = activity.resources.getDimensionPixelSize(R.dimen.icon_padding)
					// Pads the icon on its trailing side: the right edge in left-to-right layouts,
					// the left edge in right-to-left ones.
					val icon = InsetDrawable(errorIcon, if (isRtl) iconPadding else 0, 0, if (isRtl) 0 else iconPadding, 0)
					icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
					val idDa = StationParser.getStationId(activity, stazioneDa)
					// Arrival is checked only after departure resolves, so at most one field shows
					// an error per click.
					if (idDa == null) {
						da.setError(activity.getString(R.string.error_invalid_da), icon)
						da.requestFocus()
					} else {
						val idA = StationParser.getStationId(activity, stazioneA)
						if (idA == null) {
							a.setError(activity.getString(R.string.error_invalid_a), icon)
							a.requestFocus()
						} else if (data.contains("/") && ora.contains(":")) {
							val richiesta = Richiesta(data, idA, ora, idDa)
							params = Gson().toJsonTree(richiesta).asJsonObject
						}
					}
				}
				if (params != null) {
					activity.hideKeyboard()
					activity.departureField?.clearFocus()
					activity.arrivalField?.clearFocus()
					if (NetworkUtils.isNetworkConnected(activity)) {
						// searchFinished stays false, blocking further searches, until other code
						// sets it back.
						activity.searchFinished = false
						activity.setViewsEnabled(activity.findViewById<ScrollView>(R.id.data_scroll), false)
						activity.searchState = 1
						// Any failure while rebuilding the menu is swallowed so that loading still
						// starts.
						try {
							activity.invalidateOptionsMenu()
						} catch (ignore: Exception) {
						} catch (ignore: Error) {
						}
						activity.sendButton?.startLoading()
						val client = ApiClient.getClient("http://time1.eavsrl.it/")
						val service = client!!.create(RichiestaInterface::class.java)
						val headers: MutableMap<String, String> = HashMap()
						headers["Content-Type"] = "application/json"
						headers["Referer"] = "http://time1.eavsrl.it/"
						headers["Host"] = "time1.eavsrl.it"
						headers["X-Requested-With"] = "XMLHttpRequest"
						val call = service.getRisposta(headers, params)
						// Stored on the activity so that other code can reach the running call.
						activity.pendingCall = call
						call?.enqueue(DataCallback(activity))
					} else {
						val title = activity.getString(android.R.string.dialog_alert_title)
						val message = activity.getString(R.string.no_internet)
						activity.showAlertDialog(title, message)
					}
				} else {
					// Reached on any invalid input, including a malformed date or time.
					activity.autoSearch = false
				}
			}
		}
	}
}
