package com.quasadex.Bookshelf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.VerificationCode;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;

/**
 * Asks for the SMS code sent to the mobile and has the server check it; only a code that matches
 * reports success to the host, which must be a GridViewActivity because of the cast.
 */
public class EnterSecurityCodeDialogBox extends DialogFragment {

    /**
     * The title and the mobile go into the arguments so they survive the fragment being recreated,
     * which constructor parameters would not.
     */
    public static EnterSecurityCodeDialogBox newInstance(String title, String mobile) {
        EnterSecurityCodeDialogBox frag = new EnterSecurityCodeDialogBox();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("mobile", mobile);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press and outside taps cannot dismiss it, so the send button is the only way out.
        setCancelable(false);
        String title = getArguments().getString("title");
        final String mobile = getArguments().getString("mobile");

        // The field and the builder share this wrapper so both get the custom dialog style.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        final EditText editText = new EditText(themedContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(params);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
        alertDialogBuilder.setView(editText);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is gone when the server answers, so the host is kept for the reply.
                final GridViewActivity host = (GridViewActivity) getActivity();
                ApiService.checkVerificationCode(new VerificationCode(mobile, editText.getText().toString()),
                        new DataCallback<Void>() {
                            @Override
                            public void success(@Nullable Void data) {
                                host.onSuccessCreateUserMobile();
                            }

                            @Override
                            public void failure(Throwable t) {
                                Toast.makeText(host, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }

}
