/*
 * Support-library version of the date picker. It opens a DatePickerDialog on today's date and
 * passes the pick to a listener as a "yyyy-MM-dd" string with the tag given to newInstance. The
 * tag goes through the arguments Bundle, set in newInstance and read in onCreate. Because the
 * class extends LoggingSupportDialogFragment, its attach, start, stop and dismiss callbacks are
 * logged.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SupportDatePickerFragment extends LoggingSupportDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Integer.MIN_VALUE means no arguments were set; -1 means arguments existed without the tag
     * key.
     */
    private int pickerTag = Integer.MIN_VALUE;

    private DatePickedListener listener;

    public static SupportDatePickerFragment newInstance(int tag) {
        SupportDatePickerFragment fragment = new SupportDatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("date_picker_tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first so the parent DialogFragment setup completes before the tag is read.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pickerTag = args.getInt("date_picker_tag", -1);
        }
    }

    /**
     * Held only in this field; with no listener set, onDateSet discards the result.
     */
    public void setOnDateSetListener(DatePickedListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Does not call super.onCreateDialog, so the parent's onCreateDialog log line is skipped
        // for this class.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Month stays zero-based, matching the picker, so month 11 formats as "12" in the output.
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
