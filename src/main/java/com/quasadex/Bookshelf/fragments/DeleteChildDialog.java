/*
 * Asks the user to confirm removing a child. The title and child id travel in the fragment's
 * arguments, and the themed alert hands the id to the host on yes and only dismisses on no.
 */
package com.quasadex.Bookshelf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;

/**
 * Yes/no confirmation. Yes passes the stored child id to the host's deleteChild, so the host must
 * be a GridViewActivity.
 */
public class DeleteChildDialog extends DialogFragment {
    public DeleteChildDialog() {
    }

    /**
     * Values go into arguments rather than fields so they survive the framework re-creating the
     * fragment through the empty constructor above.
     */
    public static DeleteChildDialog newInstance(String title, String childId) {
        DeleteChildDialog frag = new DeleteChildDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        // The child id is stored under the key "id", which onClick reads back.
        args.putString("id", childId);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        // The wrapper applies the AlertDialogCustom style to the dialog built from it.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is read at click time from the same arguments newInstance filled.
                String childId = getArguments().getString("id");
                ((GridViewActivity) getActivity()).deleteChild(childId);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }
}
