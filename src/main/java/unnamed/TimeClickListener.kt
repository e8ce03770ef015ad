package unnamed

import android.app.TimePickerDialog
import android.view.View
import com.fenverio.circumvesuviana.MainActivity
import com.fenverio.circumvesuviana.TimeSetListener

/** Opens a 24-hour time picker on the hour and minute of selectedDateTime. */
class TimeClickListener(@JvmField val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val selected = activity.selectedDateTime ?: return
        TimePickerDialog(activity, TimeSetListener(activity), selected.hourOfDay, selected.minuteOfHour, true).show()
    }
}
