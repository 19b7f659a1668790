/*
 * Shows an alert dialog with a single OK button and no message, titled with the text given to
 * newInstance. Pressing OK calls onSuccessDialogLogOut on the hosting GridViewActivity.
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

public class ForgotPasswordDialog extends DialogFragment {

    /**
     * The title travels in the arguments bundle under "title", so it is still there when the
     * system recreates the fragment.
     */
    public static ForgotPasswordDialog newInstance(String title) {
        ForgotPasswordDialog frag = new ForgotPasswordDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is non-null only when the dialog was built through newInstance.
        String title = getArguments().getString("title");

        // Wrap the activity context with the custom dialog theme.
        Context context = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);

        // Build the AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // Create click listeners to process clicks in the buttons.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            // The which value is not checked, because OK is the only button.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GridViewActivity)getActivity()).onSuccessDialogLogOut();
            }
        };

        // Set OK Button.
        builder.setPositiveButton(getString(R.string.ok), listener);

        return builder.create();
    }


}
