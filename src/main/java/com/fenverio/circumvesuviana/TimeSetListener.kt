package com.fenverio.circumvesuviana

import android.app.TimePickerDialog
import android.widget.TimePicker
import org.joda.time.IllegalFieldValueException

class TimeSetListener(private val activity: MainActivity) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        try {
            // The hour is set before the minute. If the hour throws, the minute stays as it was,
            // and the retry sets both again.
            this.activity.selectedDateTime = this.activity.selectedDateTime?.hourOfDay()?.setCopy(hourOfDay)
            this.activity.selectedDateTime = this.activity.selectedDateTime?.minuteOfHour()?.setCopy(minute)
            this.activity.updateDateTimeButtons()
        } catch (ignored: IllegalFieldValueException) {
            // The chosen hour does not exist on this day (DST gap): try the next one, which after
            // 23 is midnight of the next day
            if (hourOfDay == 23) this.activity.selectedDateTime = this.activity.selectedDateTime?.plusDays(1)
            this.onTimeSet(view, (hourOfDay + 1) % 24, minute)
        }
    }

}
