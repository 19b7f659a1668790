package com.quasadex.Bookshelf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.quasadex.Bookshelf.R;

public class QRCouponDialog extends DialogFragment {

    /**
     * The screens that show this dialog: the QR scanner and the shelf.
     */
    public interface Host {
        void onSuccessDialogQrCoupon();
        void resumeCamera();
    }

    /**
     * The message is stored under the "title" key and is shown as the dialog message, not as its
     * title.
     */
    public static QRCouponDialog newInstance(String message) {
        QRCouponDialog frag = new QRCouponDialog();
        Bundle args = new Bundle();
        args.putString("title", message);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("title");

        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Do you want to activate it?");
        builder.setMessage(message);

        // Yes hands control to the screen that shows the dialog.
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Host) getActivity()).onSuccessDialogQrCoupon();
            }
        });

        // No resumes the camera so scanning can continue, as does dismissing with back or an
        // outside touch (onCancel).
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Host) getActivity()).resumeCamera();
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((Host) getActivity()).resumeCamera();
    }
}
