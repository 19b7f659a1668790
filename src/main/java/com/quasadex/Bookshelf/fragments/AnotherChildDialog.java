/*
 * Shows a yes/no alert titled from the fragment's arguments and passes the answer to the hosting
 * GridViewActivity. Yes calls onSuccessDialogAnotherChild and no calls
 * onFailureDialogAnotherChild. Build it through newInstance so that the title is stored in the
 * arguments bundle that onCreateDialog reads back.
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

public class AnotherChildDialog extends DialogFragment {

    /**
     * The title goes into the arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    public static AnotherChildDialog newInstance(String title) {
        AnotherChildDialog fragment = new AnotherChildDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot dismiss the dialog, so the user can leave it
        // only through one of the two buttons.
        setCancelable(false);
        String title = getArguments().getString("title");
        // Wrapping the activity in the AlertDialogCustom theme makes the builder style the dialog
        // with that theme.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast assumes the dialog is hosted by GridViewActivity; any other host throws
                // ClassCastException here and at the same cast below.
                GridViewActivity activity = (GridViewActivity) getActivity();
                activity.onSuccessDialogAnotherChild();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GridViewActivity activity = (GridViewActivity) getActivity();
                activity.onFailureDialogAnotherChild();
            }

        });

        return builder.create();
    }

}
