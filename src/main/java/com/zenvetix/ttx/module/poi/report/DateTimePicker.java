/*
 * Shows a 12-hour time dialog preset to the current time and passes the chosen time to an
 * OnSetListener as text. The constructor builds the dialog only for TIME_PICKER, show() resets it
 * to the current hour and minute before displaying it, and the dialog then calls onTimeSet, which
 * formats the time and notifies the listener.
 */
package com.zenvetix.ttx.module.poi.report;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimePicker implements TimePickerDialog.OnTimeSetListener {

	public interface OnSetListener {
		public void onSet(String time);
	}

	public final static int TIME_PICKER = 0;
	public final static int DATE_PICKER = 1;

	private TimePickerDialog timePickerDialog;

	private OnSetListener listener;

	private int type = 0;
	private int hour, minute;

	public DateTimePicker(Context context, int type, OnSetListener listener) {
		this.type = type;
		this.listener = listener;
		if (type == TIME_PICKER) {
			timePickerDialog = new TimePickerDialog(context, this, hour, minute,
					false);
		}
	}

	public void show() {
		if (type == TIME_PICKER) {
			Calendar datetime = Calendar.getInstance();
			hour = datetime.get(Calendar.HOUR_OF_DAY);
			minute = datetime.get(Calendar.MINUTE);
			timePickerDialog.updateTime(hour, minute);
			timePickerDialog.show();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		this.hour = hourOfDay;
		this.minute = minute;
		Calendar datetime = Calendar.getInstance();
		datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		datetime.set(Calendar.MINUTE, minute);
		// The pattern puts the AM/PM marker before a zero-padded 12-hour time, so 14:05 becomes
		// the PM marker followed by 02:05.
		listener.onSet(DateFormat.format("aa hh:mm",
				datetime.getTime()).toString());
	}
}
