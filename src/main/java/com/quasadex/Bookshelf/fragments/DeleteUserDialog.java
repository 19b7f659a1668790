/*
 * Confirmation dialog whose title and message come from its arguments. The positive button calls
 * the host GridViewActivity's onSuccessDialogLogOut and the negative one dismisses; no other work
 * is done in this class.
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

public class DeleteUserDialog extends DialogFragment {
    /**
     * The framework calls this empty constructor when re-creating the fragment, then restores the
     * arguments newInstance set.
     */
    public DeleteUserDialog() {
    }

    public static DeleteUserDialog newInstance(String title, String message) {
        DeleteUserDialog frag = new DeleteUserDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        // The message is shown as the dialog body text.
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // The host must be a GridViewActivity; any other activity makes the cast in this listener
        // throw at click time.
        alertDialogBuilder.setPositiveButton(getString(R.string.del_user_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GridViewActivity) getActivity()).onSuccessDialogLogOut();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.out_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }
}
