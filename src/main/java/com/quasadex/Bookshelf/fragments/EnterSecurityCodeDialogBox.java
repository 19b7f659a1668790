package com.quasadex.Bookshelf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;

/**
 * Asks for a code, then reports success to the host, which must be a GridViewActivity because of
 * the cast.
 */
public class EnterSecurityCodeDialogBox extends DialogFragment {

    /**
     * The title goes into the arguments so it survives the fragment being recreated, which a
     * constructor parameter would not.
     */
    public static EnterSecurityCodeDialogBox newInstance(String title) {
        EnterSecurityCodeDialogBox frag = new EnterSecurityCodeDialogBox();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press and outside taps cannot dismiss it, so the send button is the only way out.
        setCancelable(false);
        String newTitle = getArguments().getString("title");

        // The field and the builder share this wrapper so both get the custom dialog style.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        final EditText editText = new EditText(themedContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(params);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
        alertDialogBuilder.setView(editText);
        alertDialogBuilder.setTitle(newTitle);
        alertDialogBuilder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((GridViewActivity) getActivity()).onSuccessCreateUserMobile();
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }

}
