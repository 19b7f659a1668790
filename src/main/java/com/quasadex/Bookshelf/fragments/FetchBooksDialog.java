/*
 * Shows a yes/no confirmation dialog whose title comes from the arguments Bundle set by
 * newInstance, so the title survives the fragment being recreated. Yes calls onSuccessDialog on
 * the host, which must be a GridViewActivity because of the cast; no only dismisses the dialog.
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

public class FetchBooksDialog extends DialogFragment {

    public static FetchBooksDialog newInstance(String title) {
        FetchBooksDialog frag = new FetchBooksDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        String newTitle = getArguments().getString("title");

        // Wrapping the activity with the AlertDialogCustom style themes both the builder and the
        // dialog it creates.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
        alertDialogBuilder.setTitle(newTitle);
        // The positive handler only notifies the host; the AlertDialog closes itself after any of
        // its buttons is clicked.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GridViewActivity) getActivity()).onSuccessDialog();

            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }
}
