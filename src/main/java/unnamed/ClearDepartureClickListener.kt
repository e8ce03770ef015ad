package unnamed

import android.view.View
import com.fenverio.circumvesuviana.MainActivity

/** Empties the departure field; its TextWatcher then clears departure and hides the button. */
class ClearDepartureClickListener(@JvmField val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.departureField?.setText("")
    }
}
