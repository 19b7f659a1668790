package com.quasadex.Bookshelf.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.quasadex.Bookshelf.R;

import java.util.Calendar;

/**
 * Generates a fragment for the user to pick a date.
 * The hosting activity must implement DatePickerDialog.OnDateSetListener, it receives the picked date.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Calendar.MONTH is zero-based, which is what DatePickerDialog expects. The host activity must
     * implement OnDateSetListener, or the cast throws ClassCastException.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.TimePicker, (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
    }
}
