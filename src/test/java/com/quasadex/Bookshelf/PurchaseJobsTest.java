package com.quasadex.Bookshelf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.activities.QRScannerActivity;
import com.quasadex.Bookshelf.models.PurchasedBundleModel;
import com.quasadex.Bookshelf.models.Status;
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Purchases: the account panel, Google Play, bundles, coupons and prepaid cards by QR, from the app's start.
 */
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PurchaseJobsTest extends AppTestBase {
    /**
     * Password for the accounts newAccount creates during these tests.
     */
    private static final String PASSWORD = "pw1234";

    @Before
    public void billingAnswersUnpaid() {
        BillingServiceStandIn.reset();
        PaidPlay.paidSku = null;
    }

    /** The account panel lists what the server keeps for the user, takes an activation code and signs out. */
    @Test
    public void accountPanelShowsSubscriptionsTakesACodeAndSignsOut() throws Exception {
        // An account the server already knows, with existing subscriptions.
        logIn(startApp(), "13800138000", "pass1234");
        // The link opens a new shelf activity that shows the account panel.
        GridViewActivity shelf = link("quasadex://subscription");
        ViewGroup panel = (ViewGroup) shelf.findViewById(R.id.fragment_container_subscription);
        // The panel's texts are joined so that a single contains check can look for several
        // labels.
        String shown = texts(panel);
        assertTrue(shown, shown.contains("Chinese") && shown.contains("Subscribed"));
        // The current cn expiry, kept to measure how far the code extends it.
        long expires = subscription("cn").getExpiryDate().getTime();

        ((EditText) panel.findViewById(R.id.coupon_edit_text)).setText("CARD90CN");
        tap(panel.findViewById(R.id.renewal_button));
        waitFor(() -> subscription("cn").getExpiryDate().getTime() > expires);
        // Milliseconds divided by 86400000 give days; a card worth 90 days moves the expiry by 90,
        // and rounding absorbs a daylight-saving hour.
        assertEquals(90, Math.round((subscription("cn").getExpiryDate().getTime() - expires) / 86400000.0));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        shelf.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shelf);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shelf);
        waitFor(() -> panel.getChildCount() == 0); // back on the shelf, the link doesn't reopen the panel

        // A fresh activity for the same link opens the panel again.
        GridViewActivity again = link("quasadex://subscription");
        tap(again.findViewById(R.id.fragment_container_subscription).findViewById(R.id.sign_out_button));
        // Confirms the sign-out dialog's positive button.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signing out removes the stored user.
        waitFor(() -> SharedPrefs.getLocalUser() == null);
    }

    /** Subscribe on a book page leads to Google Play; the purchase ends unpaid, a paid subscription opens EN. */
    @Test
    @Config(shadows = PaidPlay.class, instrumentedPackages = "com.android.vending.billing")
    public void playPurchaseEndsUnpaidAndAPaidSubscriptionOpensItsLanguage() throws Exception {
        GridViewActivity shelf = startApp();
        logIn(shelf, newAccount(PASSWORD), PASSWORD);
        // With billing available, the gate leads to the Google Play panel.
        View page = subscribeOnABook(shelf, R.id.fragment_container_google_play);
        shelf.findViewById(R.id.subscribe_button).performClick();
        // Takes the purchase screen the subscribe button started for a result; other started
        // activities are skipped.
        ShadowActivity.IntentForResult screen = purchaseScreen(shelf);
        // The purchase screen built from that intent finishes at once, with an unpaid result.
        Activity purchase = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screen.intent).setup().get();
        assertTrue(purchase.isFinishing());
        // Hands that result back to the shelf, as returning from the purchase screen would.
        shadowOf(shelf).receiveResult(screen.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        assertFalse(shelf.getSubscriptionService().getHasActiveSubscription());
        // No EN download is offered, since the subscription is still inactive.
        assertFalse(page.findViewById(R.id.relative_layout_download_image_en).isShown());
        shelf.findViewById(R.id.subscribe_button).performClick();
        assertNotNull(purchaseScreen(shelf)); // the answer ended the first purchase, so a second one starts

        // From here PaidPlay reports subscription_en as owned.
        PaidPlay.paidSku = "subscription_en";
        // A fresh start, so the shelf asks for purchases again and sees the paid one.
        GridViewActivity restarted = startApp();
        View paid = openBookPage(restarted, 103);
        waitFor(() -> paid.findViewById(R.id.relative_layout_download_image_en).isShown());
        // With EN owned, the EN download shows and the general download does not.
        assertFalse(paid.findViewById(R.id.relative_layout_download_image).isShown());
        tap(paid.findViewById(R.id.download_image_en));
        // The download lands in the layout the shelf uses: images dir, book_generated/103_1,
        // 103_EN.0.
        File data = new File(restarted.getDir("images", 0), "book_generated/103_1/103_EN.0/book-data.json");
        waitFor(data::isFile);
    }

    /** A bundle link shows the bundle from the catalogue; Yes activates its card and logs in again. */
    @Test
    public void bundleLinkShowsTheBundleAndActivatesItsCard() throws Exception {
        String mobile = newAccount(PASSWORD);
        logIn(startApp(), mobile, PASSWORD);
        // The link carries the bundle id and the secret that activates its card.
        GridViewActivity shelf = link("quasadex://bundle/bundle-en?secret=BUNDLEEN");
        View bundle = shelf.findViewById(R.id.fragment_container_purchase_bundle);
        assertEquals("Sun and Sea", ((TextView) bundle.findViewById(R.id.bundle_name_text_view)).getText().toString());
        // The bundle grid shows the bundle's two books.
        assertEquals(2, ((ViewGroup) bundle.findViewById(R.id.bundle_book_grid_view)).getChildCount());
        tap(bundle.findViewById(R.id.yes_button));
        View panel = shelf.findViewById(R.id.fragment_container_subscription);
        // After Yes the account panel opens and lists the bundle once the new user is stored.
        waitFor(() -> texts(panel).contains("Sun and Sea"));
        PurchasedBundleModel owned = SharedPrefs.getLocalUser().getBundles().get(0);
        assertEquals(Status.Active, owned.getStatus());
        // The stored user after the repeated login is still the same account.
        assertEquals(mobile, SharedPrefs.getLocalUser().getMobile());
    }

    /** A coupon link hands the coupon login's reply to the coupon screen, for a new and an existing account. */
    @Test
    public void couponLinkRedeemsForNewAndExistingAccounts() throws Exception {
        startApp();
        String mobile = newMobile();
        // The number has no account yet, so the screen shows the sign-up wording.
        View coupon = couponScreen("COUPON30A", mobile);
        assertEquals("Sign up now and get a free month of books in English and Chinese. Enter your details below to start.",
                ((TextView) coupon.findViewById(R.id.coupon_text_view)).getText().toString());
        // Both the number and the code are filled in from the link.
        assertEquals(mobile, ((EditText) coupon.findViewById(R.id.email)).getText().toString());
        assertEquals("COUPON30A", ((EditText) coupon.findViewById(R.id.coupon)).getText().toString());
        ((EditText) coupon.findViewById(R.id.password)).setText(PASSWORD);
        // A second new number the user types over the one from the link.
        String corrected = newMobile();
        ((EditText) coupon.findViewById(R.id.email)).setText(corrected); // the user corrects the number
        InstrumentationRegistry.getInstrumentation().callActivityOnPause((Activity) coupon.getContext());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume((Activity) coupon.getContext());
        // Pause, resume and idle the looper to check that the typed number is kept and not
        // refilled from the link.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(coupon.findViewById(R.id.login_button));
        waitFor(() -> "Your account has been created.".equals(ShadowToast.getTextOfLatestToast()));
        // The account is created for the corrected number, not for the one in the link.
        assertEquals(corrected, SharedPrefs.getLocalUser().getMobile());
        assertEquals("Active", subscription("en").getState());

        String existing = newAccount(PASSWORD);
        // An existing account gets the wording for adding the coupon to it.
        coupon = couponScreen("COUPON30B", existing);
        assertTrue(((TextView) coupon.findViewById(R.id.coupon_text_view)).getText().toString()
                .startsWith("This coupon gives you one month of books in English and Chinese."));
        ((EditText) coupon.findViewById(R.id.password)).setText(PASSWORD);
        tap(coupon.findViewById(R.id.login_button));
        waitFor(() -> "Your subscriptions have been updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(existing, SharedPrefs.getLocalUser().getMobile());
        assertEquals("Active", subscription("cn").getState());
    }

    /** Settings asks for the camera, the scanner checks the scanned card and activates it on Yes. */
    @Test
    public void scannedCardIsCheckedAndActivated() throws Exception {
        String mobile = newAccount(PASSWORD);
        GridViewActivity shelf = startApp();
        logIn(shelf, mobile, PASSWORD);
        // Opens the scanner through Settings after granting the camera.
        QRScannerActivity scanner = openScanner(shelf);
        // The scanner view is the first child of the activity's content view.
        ZXingScannerView camera = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        camera.setResultHandler(null); // a scan stops the scanner until it is resumed
        // Delivers a scanned QR code as the camera would.
        scanner.handleResult(new Result("CARD365EN", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The server's check of the card is shown for confirmation before anything is activated.
        assertEquals("This coupon is for 12 months for en", shadowOf(dialog).getMessage().toString());
        dialog.cancel(); // back: scanning goes on
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The scanner view keeps its handler in a private field; reading it shows the scanner
        // registered itself again after the cancel.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        assertEquals(scanner, handler.get(camera));

        scanner.handleResult(new Result("CARD365EN", null, null, BarcodeFormat.QR_CODE));
        // Waits for a new dialog, distinct from the cancelled one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes activates the card and closes the scanner.
        waitFor(scanner::isFinishing);
        assertEquals("Your subscriptions have been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Active", subscription("en").getState());
    }

    /** Unknown and used cards and coupons are refused; without Play billing, subscribe opens the account panel. */
    @Test
    public void invalidCardsAndCouponsAreRefusedAndWithoutBillingSubscribeOpensTheAccountPanel() throws Exception {
        // Billing reports itself unavailable for this test.
        BillingServiceStandIn.setAvailable(false);
        GridViewActivity shelf = startApp();
        logIn(shelf, "13800138000", "pass1234");
        // Without billing, the gate leads to the account panel, and the Google Play panel stays
        // empty.
        subscribeOnABook(shelf, R.id.fragment_container_subscription);
        assertEquals(0, ((ViewGroup) shelf.findViewById(R.id.fragment_container_google_play)).getChildCount());

        View panel = shelf.findViewById(R.id.fragment_container_subscription);
        ((EditText) panel.findViewById(R.id.coupon_edit_text)).setText("NOSUCHCODE");
        tap(panel.findViewById(R.id.renewal_button));
        // The panel's refusal toast, in Chinese, differs from the scanner's English one below.
        waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));

        QRScannerActivity scanner = openScanner(shelf);
        for (String code : new String[]{"NOSUCHCARD", "USED0001"}) {
            // Cleared each time so the wait sees this scan's toast and not the previous one.
            ShadowToast.reset();
            scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("This card or coupon is not valid.", ShadowToast.getTextOfLatestToast());
        }
        // Refused cards never reach the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowToast.reset();
        // The bundle's secret has been used, so Yes is refused.
        tap(link("quasadex://bundle/bundle-cn?secret=USED0001").findViewById(R.id.yes_button));
        waitFor(() -> "This card or coupon is not valid.".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        GridViewActivity linked = link("quasadex://coupon/NOSUCHCOUPON?mobile=" + newMobile());
        waitFor(() -> "This card or coupon is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown coupon leaves the coupon panel empty.
        assertEquals(0, ((ViewGroup) linked.findViewById(R.id.fragment_container_coupon)).getChildCount());

        // An array so the anonymous callback can write the answer back.
        final String[] answer = {null}; // the signup with a coupon that was used meanwhile
        ApiService.newUserCoupon("USED0001", newMobile(), PASSWORD, new DataCallback<UserModel>() {
            public void success(@Nullable UserModel result) {
                answer[0] = "success";
            }

            public void failure(Throwable e) {
                answer[0] = "failure";
            }
        });
        waitFor(() -> answer[0] != null);
        // The server refuses sign-up with a coupon that has been used.
        assertEquals("failure", answer[0]);
    }

    /** The shelf as the system opens it for a link. */
    private static GridViewActivity link(String url) throws Exception {
        // setup takes the activity through create, start and resume with an ACTION_VIEW intent for
        // the link.
        GridViewActivity shelf = Robolectric.buildActivity(GridViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // Runs the work the activity posted to the main looper before the caller inspects it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shelf;
    }

    private static View couponScreen(String code, String mobile) throws Exception {
        View coupon = link("quasadex://coupon/" + code + "?mobile=" + mobile).findViewById(R.id.fragment_container_coupon);
        // The coupon screen is inflated asynchronously; waits until its text view exists.
        waitFor(() -> coupon.findViewById(R.id.coupon_text_view) != null);
        return coupon;
    }

    private static void logIn(GridViewActivity shelf, String mobile, String password) throws Exception {
        tap(shelf.findViewById(R.id.avatar));
        View login = shelf.findViewById(R.id.fragment_container_login);
        // The login panel fills in asynchronously, so the wait is for its button.
        waitFor(() -> login.findViewById(R.id.login_button) != null);
        ((EditText) login.findViewById(R.id.phone_edit_text)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.py_agree_checkBox)).setChecked(true);
        tap(login.findViewById(R.id.login_button));
        // Login has finished once the user is stored.
        waitFor(() -> SharedPrefs.getLocalUser() != null);
    }

    /** Opens book 103's page, taps subscribe and holds the parental gate's OK until the panel opens. */
    private static View subscribeOnABook(GridViewActivity shelf, int panelId) throws Exception {
        View page = openBookPage(shelf, 103);
        // The subscribe button appears only once the page has loaded.
        waitFor(() -> page.findViewById(R.id.subscribe_button_phone).getVisibility() == View.VISIBLE);
        tap(page.findViewById(R.id.subscribe_button_phone));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View ok = shelf.findViewById(R.id.image_ok);
        long t = SystemClock.uptimeMillis();
        // Presses inside OK at (1, 1); the finger stays down until the requested panel has
        // children.
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ViewGroup panel = (ViewGroup) shelf.findViewById(panelId);
        waitFor(() -> panel.getChildCount() > 0);
        // Releases OK with the same timestamp after the panel has opened.
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        return page;
    }

    /** Settings' scan button asks for the camera (request code 2); once allowed, the shelf starts the scanner. */
    private static QRScannerActivity openScanner(GridViewActivity shelf) throws Exception {
        tap(shelf.findViewById(R.id.settings_button));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shelf.findViewById(R.id.scan_button).performClick();
        // The permission request must carry the shelf's camera request code.
        ShadowActivity.PermissionsRequest request = shadowOf(shelf).getLastRequestedPermission();
        assertEquals(GridViewActivity.MY_PERMISSIONS_REQUEST_CAMERA, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answers the request as granted, which makes the shelf start the scanner.
        shelf.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Builds the scanner from the intent the shelf started.
        return Robolectric.buildActivity(QRScannerActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
    }

    /**
     * The stored user's first subscription for the language, or an AssertionError that lists the
     * ones present.
     */
    private static SubscriptionModel subscription(String language) {
        UserModel user = SharedPrefs.getLocalUser();
        for (SubscriptionModel subscription : user.getSubscriptions()) {
            if (language.equals(subscription.getLanguage())) {
                return subscription;
            }
        }
        throw new AssertionError("no " + language + " subscription in " + user.getSubscriptions());
    }

    /** The purchase screen the shelf started for a result, if any. */
    private static ShadowActivity.IntentForResult purchaseScreen(Activity shelf) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(shelf).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName()
                    .equals(BillingServiceStandIn.PurchaseScreen.class.getName())) {
                return started;
            }
        }
        return null;
    }

    private static android.widget.Button button(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has been shown.
        return dialog == null ? null : dialog.getButton(which);
    }

    /**
     * Depth-first text of every TextView, buttons and edits included, each followed by '|', e.g.
     * "Chinese|Subscribed|".
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Google Play for an account that has paid: it owns the subscription whose SKU the test names. */
    @Implements(BillingServiceStandIn.class)
    public static class PaidPlay {
        static String paidSku;

        /**
         * For "subs" with a SKU set, this returns one purchase record with purchaseState 0;
         * otherwise, including other item types, the list is empty.
         */
        @Implementation
        protected static List<String> getPurchases(String itemType) {
            List<String> owned = new ArrayList<>();
            if (paidSku != null && "subs".equals(itemType)) {
                owned.add("{\"orderId\":\"TEST.1\",\"productId\":\"" + paidSku + "\",\"purchaseState\":0}");
            }
            return owned;
        }
    }
}
