/*
 * On click, swaps the departure and arrival field texts, then clears focus from both fields.
 */
package unnamed

import android.view.View
import com.fenverio.circumvesuviana.MainActivity

class SwapTextClickListener(@JvmField val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Saved before it is overwritten; a null field yields the text "null".
        val departure = activity.departureField?.text.toString()
        activity.departureField?.setText(activity.arrivalField?.text.toString())
        activity.arrivalField?.setText(departure)
        activity.departureField?.clearFocus()
        activity.arrivalField?.clearFocus()
    }
}
