/*
 * Shows a date picker dialog opened on today's date and reports the chosen day to a registered
 * listener as a "yyyy-MM-dd" string with an integer tag. newInstance stores the tag in the
 * arguments and onCreate reads it back into pickerTag. onDateSet formats the pick and hands string
 * and tag to the listener, which lets one listener tell several pickers apart.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends LoggingDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Stays Integer.MIN_VALUE when the fragment has no arguments; arguments without the key give
     * -1 instead.
     */
    private int pickerTag = Integer.MIN_VALUE;

    private DatePickedListener listener;


    public static DatePickerFragment newInstance(int tag) {
        DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("date_picker_tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The listener lives only in this field, so while it is null onDateSet drops the picked date.
     */
    public void setOnDateSetListener(DatePickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pickerTag = args.getInt("date_picker_tag", -1);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Month is zero-based both here and in the picker, so month 0 with day 5 formats with
        // "-01-05" at the end.
        c.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateTimeString = sdf.format(c.getTime());

        if (listener != null) {
            listener.onDatePicked(dateTimeString, pickerTag);
        }
    }


    public interface DatePickedListener {
        void onDatePicked(String date, int dialogTag);
    }
}
