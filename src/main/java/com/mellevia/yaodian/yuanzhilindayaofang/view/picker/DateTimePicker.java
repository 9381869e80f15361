/*
 * Lets the user pick a date and then a time with the platform dialogs, and returns the choice as
 * zero-padded strings. show() opens the date dialog at the preset selection. Confirming it opens
 * the time dialog, and confirming that calls the listener. setRange and setSelectedItem must be
 * called before show(), because show() reads those fields at that moment.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.view.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择: the platform's date dialog, then its time dialog. Mode 3 (年月日时分) is the
 * only mode the app uses, so the mode is not looked at.
 */
public class DateTimePicker {
    private final Activity activity;
    private int startYear = 1970;
    private int endYear = 2100;
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;
    private OnYearMonthDayTimePickListener onDateTimePickListener;

    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * @param month 1-12
     */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.onDateTimePickListener = listener;
    }

    public void show() {
        // The dialog takes 0-based months, which is why the preset month is lowered by one below.
        // If the date dialog is cancelled, the time dialog never opens and the listener is not
        // called.
        DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                // The time dialog uses the 24-hour clock (the final true) and starts at the preset
                // hour and minute.
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        if (onDateTimePickListener != null) {
                            // Adding 1 and padding turns month index 2 into "03". Hour 8 and
                            // minute 5 become "08" and "05". The year is passed unpadded.
                            onDateTimePickListener.onDateTimePicked(String.valueOf(year), twoDigits(month + 1),
                                    twoDigits(day), twoDigits(hour), twoDigits(minute));
                        }
                    }
                }, selectedHour, selectedMinute, true).show();
            }
        }, selectedYear, selectedMonth - 1, selectedDay);
        Calendar c = Calendar.getInstance();
        c.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        dateDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        c.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        dateDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dateDialog.show();
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
