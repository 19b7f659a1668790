/*
 * Builds a themed alert with a title and a single dismissing button. newInstance puts the title
 * and message into the fragment's arguments, which survive recreation, and onCreateDialog reads
 * them back when the dialog is built.
 */
package com.quasadex.Bookshelf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.quasadex.Bookshelf.R;

/**
 * Tells the customer that the entered phone number was correct.
 */


public class CorrectPhoneDialog extends DialogFragment {

    public static CorrectPhoneDialog newInstance(String title, String message) {
        CorrectPhoneDialog frag = new CorrectPhoneDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance: with the plain constructor getArguments() is
        // null and this line throws.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // AlertDialogCustom reaches the dialog through this themed context rather than through a
        // theme id passed to the builder.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        // The only button sits in the negative slot with the yes label and just dismisses the
        // dialog.
        alertDialogBuilder.setTitle(title).setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        return alertDialogBuilder.create();
    }

}
