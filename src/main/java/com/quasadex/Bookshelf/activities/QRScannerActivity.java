/*
 * Scanning and activation run in two steps linked by the code field. handleResult stores the
 * scanned text and asks the server about the card; on success QRCouponDialog shows the card's
 * period, and onSuccessDialogQrCoupon later activates that stored code. The camera runs only
 * between onResume and onPause. Each failure path resumes the preview so another card can be
 * scanned, and a completed activation finishes the activity.
 */
package com.quasadex.Bookshelf.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.zxing.Result;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.fragments.QRCouponDialog;
import com.quasadex.Bookshelf.models.PrepaidCardModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a prepaid card's QR code, shows what the card gives and activates it on Yes for the
 * logged-in user, then logs in again so the new subscription is stored.
 */
public class QRScannerActivity extends FragmentActivity implements ZXingScannerView.ResultHandler, QRCouponDialog.Host {
    /**
     * The scanner is the whole content view, created in onCreate and driven by the lifecycle
     * methods below.
     */
    private ZXingScannerView scannerView;
    /**
     * The scanned card code.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so the first scan already reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here frees the camera while the activity is not visible; onResume starts it
        // again.
        scannerView.stopCamera();
    }

    /**
     * The scanner stops after a result until resumeCamera is called.
     */
    @Override
    public void handleResult(Result result) {
        // Kept in a field because activation happens later, from the dialog callback, not from
        // this call.
        code = result.getText();
        ApiService.checkPrepaidCard(code, new DataCallback<PrepaidCardModel>() {
            @Override
            public void success(PrepaidCardModel model) {
                QRCouponDialog.newInstance(getTextTitle(model)).show(getSupportFragmentManager(), "fragment_edit_name");
            }

            @Override
            public void failure(Throwable e) {
                Toast.makeText(QRScannerActivity.this, R.string.coupon_not_valid, Toast.LENGTH_SHORT).show();
                // Without this the preview would stay frozen after a bad scan.
                resumeCamera();
            }
        });
    }

    /**
     * The same text as GridViewActivity.getTextTitle: days below a month, whole months from 30
     * days on; a card without languages is a bundle.
     */
    private String getTextTitle(PrepaidCardModel model) {
        int days = model.getValidDay();
        // Integer division truncates: 29 days gives 0, so "29 days"; 45 gives 1, so "1 month"; 59
        // still gives "1 month"; 60 gives "2 months".
        int month = days / 30;
        String period = month == 0 ? days + (days == 1 ? " day" : " days") : month + (month == 1 ? " month" : " months");
        return model.getLanguages() == null ? "This bundle is for " + period : "This coupon is for " + period + " for " + model.getLanguages();
    }

    public void onSuccessDialogQrCoupon() {
        final UserModel userModel = SharedPrefs.getLocalUser();
        // With no stored user there is no one to activate the card for, so scanning just resumes.
        if (userModel == null) {
            resumeCamera();
            return;
        }
        ApiService.activatePrepaidCard(code, new DataCallback<PrepaidCardModel>() {
            @Override
            public void success(PrepaidCardModel result) {
                // The card is already activated by now, so the activity finishes whether or not
                // this login succeeds; only a successful login shows the toast.
                ApiService.login(userModel.getUsername(), userModel.getPassword(), false, false, new DataCallback<UserModel>() {
                    @Override
                    public void success(UserModel result) {
                        Toast.makeText(QRScannerActivity.this, R.string.updated_subscriptions, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void failure(Throwable e) {
                        finish();
                    }
                });
            }

            @Override
            public void failure(Throwable e) {
                // A failed activation shows the same message as an invalid scan and lets the user
                // scan again.
                Toast.makeText(QRScannerActivity.this, R.string.coupon_not_valid, Toast.LENGTH_SHORT).show();
                resumeCamera();
            }
        });
    }

    public void resumeCamera() {
        scannerView.resumeCameraPreview(this);
    }
}
