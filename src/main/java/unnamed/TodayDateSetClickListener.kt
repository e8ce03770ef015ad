package unnamed

import android.app.DatePickerDialog
import android.content.DialogInterface

import org.joda.time.DateTime

/** Passes today's date to the date-set listener.  */
class TodayDateSetClickListener(
    private val mListener: DatePickerDialog.OnDateSetListener
) :
    DialogInterface.OnClickListener {
    /**
     * The pressed button is ignored, and today's date in the default time zone is always reported.
     */
    override fun onClick(dialogInterface: DialogInterface, whichButton: Int) {
        val today = DateTime.now()
        val year = today.year
        val monthOfYear = today.monthOfYear - 1 // the listener takes 0-indexed months
        val dayOfMonth = today.dayOfMonth
        // No picker view exists here, so the listener must accept a null view.
        mListener.onDateSet(null, year, monthOfYear, dayOfMonth)
    }
}
