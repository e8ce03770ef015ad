package unnamed

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import com.fenverio.circumvesuviana.DateSetListener
import com.fenverio.circumvesuviana.MainActivity
import com.fenverio.circumvesuviana.R

/** Opens a date picker on selectedDateTime, with a neutral button that picks today. */
class DateClickListener(@JvmField val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val selected = activity.selectedDateTime ?: return
        val listener = DateSetListener(activity)
        // The picker counts months from 0, Joda from 1.
        val dialog = DatePickerDialog(activity, listener, selected.year, selected.monthOfYear - 1, selected.dayOfMonth)
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.today), TodayDateSetClickListener(listener))
        dialog.show()
    }
}
