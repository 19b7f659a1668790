/*
 * Shows a message in an alert that back and outside touches cannot dismiss, so only its single OK
 * button closes it; the factory packs the values that onCreateDialog later reads back.
 */
package com.quasadex.Bookshelf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.quasadex.Bookshelf.R;

public class MuteSoundNotificationDialog extends DialogFragment {


    /**
     * The values travel in the arguments bundle, so they are still there when the system recreates
     * the fragment.
     */
    public static MuteSoundNotificationDialog newInstance(String title, String message, int check, boolean isInBook) {
        MuteSoundNotificationDialog frag = new MuteSoundNotificationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("check", check);
        args.putBoolean("isInBook", isInBook);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int check = getArguments().getInt("check");
        boolean isInBook = getArguments().getBoolean("isInBook");

        // Wraps the activity in the custom alert style so the builder and its dialog take that
        // theme.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null listener on OK means the button only dismisses the dialog.
        builder.setMessage(message).setPositiveButton(getString(R.string.ok), null);

        return builder.create();

    }

}
