package com.fenverio.circumvesuviana

import android.app.DatePickerDialog
import android.widget.DatePicker

class DateSetListener(private val activity: MainActivity) : DatePickerDialog.OnDateSetListener {
    /**
     * The view may be null: TodayDateSetClickListener calls this with no picker. Months come
     * 0-based, as the picker gives them.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        this.activity.selectedDateTime = this.activity.selectedDateTime?.withDate(year, month + 1, dayOfMonth)
        this.activity.updateDateTimeButtons()
    }
}
