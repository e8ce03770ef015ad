package unnamed

import android.view.View
import com.fenverio.circumvesuviana.MainActivity

/** Empties the arrival field; its TextWatcher then clears arrival and hides the button. */
class ClearArrivalClickListener(@JvmField val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.arrivalField?.setText("")
    }
}
