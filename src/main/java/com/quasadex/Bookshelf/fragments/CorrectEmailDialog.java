/*
 * newInstance puts the title and message in the arguments bundle, and onCreateDialog reads them
 * back to build a themed AlertDialog with Yes and No buttons.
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
import com.quasadex.Bookshelf.activities.GridViewActivity;

/**
 * Asks the customer to confirm the phone number shown as the message. Yes hands off to the host's
 * phoneNumberConfirmed, so the host must be a GridViewActivity.
 */
public class CorrectEmailDialog extends DialogFragment {

    /**
     * Values travel as arguments rather than fields so they are still there when the system
     * recreates the fragment.
     */
    public static CorrectEmailDialog newInstance(String title, String message) {
        CorrectEmailDialog frag = new CorrectEmailDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // Wrapping the activity in AlertDialogCustom makes the builder use that style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // AlertDialog closes itself after a button click, so Yes only has to notify the host.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GridViewActivity) getActivity()).phoneNumberConfirmed();
            }
        });
        // No closes the dialog without telling the host anything.
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }
}
