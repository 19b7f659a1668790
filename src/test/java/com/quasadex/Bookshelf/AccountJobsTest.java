/*
 * Drives the shelf activity under Robolectric through the account screens by touching and clicking
 * real views, then checks toasts, the locally stored user and the server stub's records of SMS
 * codes and messages. Each test starts the app through a helper that sets the field a, and every
 * view helper looks its fragment up in a's support fragment manager, so a must be set before any
 * of them runs. Server replies come back on OkHttp threads and reach the main looper later, so
 * checks wait for their effects instead of asserting at once. The pair gone then reply removes a
 * screen before its pending reply lands, so such a test passes only if the late reply is handled
 * without error.
 */
package com.quasadex.Bookshelf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.fragments.EnterSecurityCodeDialogBox;
import com.quasadex.Bookshelf.fragments.SettingsFragment;
import com.quasadex.Bookshelf.models.RequestVerify;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.quasadex.stub.ServerStub;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.teltano.quasadex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the shelf: log in, sign up, forgotten password, WeChat, settings, log out, and
 * the parental gate, the content language and the info pages.
 */
public class AccountJobsTest extends AppTestBase {
    /**
     * Fragment container ids; added and in find each screen's fragment by these, so a screen
     * counts as open while its container holds an added fragment.
     */
    private static final int LOGIN = R.id.fragment_container_login;
    private static final int SIGN_UP = R.id.fragment_container_sign_up;
    private static final int FORGET = R.id.fragment_container_forget_password;
    private static final int VERIFY = R.id.fragment_container_verify_security_code;
    private static final int SETTINGS = R.id.fragment_container_settings;
    private static final int SUBSCRIPTION = R.id.fragment_container_subscription;
    private static final int GATE = R.id.fragment_container_parental_gate;
    private static final int LANGUAGE = R.id.fragment_container_choose_language;
    private static final int SUPPORT = R.id.fragment_container_support;

    /**
     * The activity under test, set by startApp, openLogin or openSubscription and read by every
     * view helper.
     */
    private GridViewActivity a;

    @Test
    public void logInByMobileAndPassword() throws Exception {
        openLogin();
        // Touching the privacy link must open the privacy policy alone, not the terms.
        touch(in(LOGIN, R.id.login_read_privacy));
        waitFor(() -> added(R.id.fragment_container_privacy_policy));
        assertFalse(added(R.id.fragment_container_terms_and_conditions));
        logIn("13900139000", "pass5678");
        // Logging in both stores the user and closes the login screen, so the wait needs both
        // before the asserts read the user.
        waitFor(() -> user() != null && !added(LOGIN));
        assertEquals("13900139000", user().getUsername());
        assertEquals("pass5678", user().getPassword());
        // Scans every captured log line so that the typed password never shows up in the log.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("pass5678"));
        }
    }

    @Test
    public void logInByMobileAndSmsCode() throws Exception {
        openLogin();
        // Switches the login screen to SMS-code mode, which the code field and code button belong
        // to.
        click(in(LOGIN, R.id.tv_code_login));
        type(LOGIN, R.id.phone_edit_text, "13800138000");
        click(in(LOGIN, R.id.bt_code));
        toast(R.string.obtain_sussess);
        // Reads the code the stub sent to this number, so the test needs no fixed code.
        type(LOGIN, R.id.coupon, ServerStub.lastSmsCode("13800138000"));
        touch(in(LOGIN, R.id.login_button));
        waitFor(() -> user() != null && !added(LOGIN));
        assertEquals("13800138000", user().getUsername());
    }

    @Test
    public void theCodeCountdownEndsWithTheScreen() throws Exception {
        // Keeps the controller so the activity's lifecycle can be ended by hand below.
        ActivityController<GridViewActivity> shelf = Robolectric.buildActivity(GridViewActivity.class).setup();
        a = shelf.get();
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.linear_layout)).getChildCount() > 0);
        touch(a.findViewById(R.id.avatar));
        waitFor(() -> added(LOGIN));
        click(in(LOGIN, R.id.tv_code_login));
        type(LOGIN, R.id.phone_edit_text, "13800138000");
        click(in(LOGIN, R.id.bt_code));
        toast(R.string.obtain_sussess);
        // The test has no assert of its own: it passes as long as ending the activity and then
        // advancing the looper clock 61 seconds raises nothing, so a countdown still ticking
        // against the destroyed screen would show up here.
        shelf.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void loginAndSignUpCheckTheirFieldsAndTheServersReply() throws Exception {
        openLogin();
        View login = in(LOGIN, R.id.login_button);
        // With every field empty the first check to fail is the phone; each following step fills
        // one field and gets the next error, giving the order phone present, phone format,
        // password, agreement box, then the server's answer.
        touch(login);
        toast(R.string.enter_phone_number);
        type(LOGIN, R.id.phone_edit_text, "12345678901");
        touch(login);
        toast(R.string.mobile_error);
        type(LOGIN, R.id.phone_edit_text, "13900139000");
        touch(login);
        toast(R.string.password_required);
        type(LOGIN, R.id.password, "wrong");
        touch(login);
        toast(R.string.py_checkbox_unchecked);
        // The sign-up link refuses too while the agreement box is unticked.
        click(in(LOGIN, R.id.sign_up_text_view));
        toast(R.string.py_checkbox_unchecked);
        click(in(LOGIN, R.id.py_agree_checkBox));
        touch(login);
        toast(R.string.mobile_psd_error);
        // A fresh number from newMobile is unknown to the stub, so the server answers that it is
        // unregistered.
        type(LOGIN, R.id.phone_edit_text, newMobile());
        touch(login);
        toast(R.string.mobile_unregister);
        click(in(LOGIN, R.id.tv_code_login));
        type(LOGIN, R.id.phone_edit_text, "13900139000");
        touch(login);
        toast(R.string.require_ver_code);
        // A code of all zeros is taken as wrong by the stub here and in the tests below.
        type(LOGIN, R.id.coupon, "000000");
        touch(login);
        toast(R.string.mobile_cede_error);
        assertNull(user());

        click(in(LOGIN, R.id.sign_up_text_view));
        waitFor(() -> added(SIGN_UP));
        String mobile = newMobile();
        type(SIGN_UP, R.id.phone_edit_text, mobile);
        type(SIGN_UP, R.id.password, "secret1");
        type(SIGN_UP, R.id.et_confirm, "secret2");
        type(SIGN_UP, R.id.coupon, "000000");
        touch(in(SIGN_UP, R.id.login_button));
        toast(R.string.confirm_password_error);
        type(SIGN_UP, R.id.et_confirm, "secret1");
        touch(in(SIGN_UP, R.id.login_button));
        // This error comes as the server's own text rather than a string resource, so the wait
        // compares the literal.
        waitFor(() -> "验证码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user());
        // Sends the sign-up again, removes the screen before the reply can land, then lets the
        // reply run against the missing screen.
        touch(in(SIGN_UP, R.id.login_button));
        gone(SIGN_UP);
        reply();
        click(in(LOGIN, R.id.sign_up_text_view));
        waitFor(() -> added(SIGN_UP));
        type(SIGN_UP, R.id.phone_edit_text, mobile);
        // Same for the code request; the 61 idle seconds let any countdown the code button started
        // run out after its screen is gone.
        click(in(SIGN_UP, R.id.bt_code));
        gone(SIGN_UP);
        reply();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void signUpByPhoneWithTheCodeTheServerSends() throws Exception {
        String mobile = signUp();
        assertEquals(mobile, user().getUsername());
        assertEquals("secret1", user().getPassword());
    }

    @Test
    public void theSecurityCodeDialogClosesTheSignUpOnlyForTheCodeSent() throws Exception {
        openLogin();
        // The number carries a country prefix, as the security code dialog expects.
        String phone = "+86" + newMobile();
        // Asks for a code directly through ApiService with no callback, just so the stub records
        // one to read back.
        ApiService.requestVerify(new RequestVerify(phone, "cn"), null);
        waitFor(() -> ServerStub.lastSmsCode(phone) != null);
        // A wrong code keeps the login open; only the code actually sent closes it.
        enterSecurityCode(phone, "000000");
        toast(R.string.wrong_verify_code);
        assertTrue(added(LOGIN));
        enterSecurityCode(phone, ServerStub.lastSmsCode(phone));
        waitFor(() -> !added(LOGIN));
    }

    @Test
    public void weChatUserBindsAPhone() throws Exception {
        openLogin();
        // A fresh openid is unknown to the stub, so the sign-up screen opens in bind-phone mode.
        playWeChat("wx-" + newMobile());
        waitFor(() -> added(SIGN_UP));
        assertEquals(a.getString(R.string.bind_phone), text(SIGN_UP, R.id.register_option_text_view));
        String mobile = newMobile();
        enterCodeAndPassword(mobile);
        waitFor(() -> user() != null && !added(LOGIN));
        assertEquals(mobile, user().getMobile());
        assertEquals(mobile, user().getUsername());
    }

    @Test
    public void weChatUserWithAPhoneSetsAPassword() throws Exception {
        openLogin();
        // This openid is one the stub knows with a phone, so sign-up opens in set-password mode
        // with that phone already filled in.
        playWeChat("wx-openid-3");
        waitFor(() -> added(SIGN_UP));
        assertEquals(a.getString(R.string.set_psw), text(SIGN_UP, R.id.register_option_text_view));
        assertEquals("13600136001", text(SIGN_UP, R.id.phone_edit_text));
        enterCodeAndPassword("13600136001");
        waitFor(() -> user() != null && !added(LOGIN));
        assertEquals("secret1", user().getPassword());
    }

    @Test
    public void forgottenPasswordByEmailAndBySms() throws Exception {
        openLogin();
        click(in(LOGIN, R.id.forget_password_textView));
        waitFor(() -> added(FORGET));
        type(FORGET, R.id.email, "forgot@mail.example");
        touch(in(FORGET, R.id.login_button));
        toast(R.string.success_check_email);
        // The stub keeps the last message per address, so the reset mail can be read back.
        assertTrue(ServerStub.lastMessage("forgot@mail.example").startsWith("Your temporary password is "));

        click(in(LOGIN, R.id.forget_password_textView));
        waitFor(() -> added(FORGET));
        click(in(FORGET, R.id.phone_text_view));
        type(FORGET, R.id.phone_edit_text, "13500135001");
        touch(in(FORGET, R.id.login_button));
        // The full number is "+", the picker's selected country code and the local number; the
        // verify screen shows it and the stub keys the SMS code by it.
        String phone = "+" + ((CountryCodePicker) in(FORGET, R.id.ccp)).getSelectedCountryCode() + "13500135001";
        // A confirmation dialog comes before the code is sent.
        confirm(true);
        waitFor(() -> added(VERIFY));
        assertEquals(phone, text(VERIFY, R.id.phone_edit_text));
        type(VERIFY, R.id.verify_edit_text, ServerStub.lastSmsCode(phone));
        touch(in(VERIFY, R.id.login_button));
        toast(R.string.success_temp_password);
        waitFor(() -> !added(FORGET) && !added(VERIFY));
        // The greedy pattern drops everything up to the last space, so "Your temporary password is
        // ab12" leaves "ab12".
        String temporary = ServerStub.lastMessage(phone).replaceAll(".* ", "");
        logIn("13500135001", temporary);
        waitFor(() -> user() != null);
        assertEquals(temporary, user().getPassword());
    }

    @Test
    public void forgottenPasswordChecksTheAddressAndTheCode() throws Exception {
        openLogin();
        click(in(LOGIN, R.id.forget_password_textView));
        waitFor(() -> added(FORGET));
        View send = in(FORGET, R.id.login_button);
        touch(send);
        toast(R.string.please_enter_email);
        // A malformed address gets the same toast as an unknown one.
        type(FORGET, R.id.email, "not-an-address");
        touch(send);
        toast(R.string.email_not_exist);
        type(FORGET, R.id.email, "nobody@mail.example");
        touch(send);
        toast(R.string.email_not_exist);
        click(in(FORGET, R.id.phone_text_view));
        touch(send);
        toast(R.string.enter_phone_number);
        type(FORGET, R.id.phone_edit_text, "13500135001");
        touch(send);
        confirm(true);
        waitFor(() -> added(VERIFY));
        type(VERIFY, R.id.verify_edit_text, "000000");
        touch(in(VERIFY, R.id.login_button));
        toast(R.string.wrong_verify_code);
        // After a wrong code the resend button shows and the forgotten-password screen stays
        // underneath.
        assertEquals(View.VISIBLE, in(VERIFY, R.id.resend_button).getVisibility());
        assertTrue(added(FORGET));
    }

    @Test
    public void forgottenPasswordRepliesThatComeAfterTheScreenHasGone() throws Exception {
        openLogin();
        click(in(LOGIN, R.id.forget_password_textView));
        waitFor(() -> added(FORGET));
        click(in(FORGET, R.id.phone_text_view));
        type(FORGET, R.id.phone_edit_text, "13500135001");
        touch(in(FORGET, R.id.login_button));
        waitFor(() -> dialog() != null);
        ((AlertDialog) dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).runOneTask();
        gone(FORGET);
        reply();
        // The late reply must not open the verify screen.
        assertFalse(added(VERIFY));

        click(in(LOGIN, R.id.forget_password_textView));
        waitFor(() -> added(FORGET));
        click(in(FORGET, R.id.phone_text_view));
        type(FORGET, R.id.phone_edit_text, "13500135001");
        touch(in(FORGET, R.id.login_button));
        confirm(true);
        waitFor(() -> added(VERIFY));
        type(VERIFY, R.id.verify_edit_text, "000000");
        touch(in(VERIFY, R.id.login_button));
        // Removes the verify screen while the check of the code is still on the way.
        gone(VERIFY);
        reply();
        // The forgotten-password screen is still there, so the same number can be sent again.
        touch(in(FORGET, R.id.login_button));
        confirm(true);
        waitFor(() -> added(VERIFY));
        type(VERIFY, R.id.verify_edit_text, "000000");
        touch(in(VERIFY, R.id.login_button));
        toast(R.string.wrong_verify_code);
        // Asks for a new code, then removes the verify screen before that reply too.
        touch(in(VERIFY, R.id.resend_button));
        gone(VERIFY);
        reply();

        // The e-mail path gets the same treatment; the login screen must survive the late reply.
        click(in(FORGET, R.id.email_text_view));
        type(FORGET, R.id.email, "forgot@mail.example");
        touch(in(FORGET, R.id.login_button));
        gone(FORGET);
        reply();
        assertTrue(added(LOGIN));
    }

    @Test
    public void weChatSignInThenUnbindAndBindInSettings() throws Exception {
        openLogin();
        // An expired WeChat code and a login broadcast from outside must neither log anyone in nor
        // close the login.
        replyFromWeChat("wxcode-expired");
        loginBroadcastFromOutside("wx-openid-2");
        assertNull(user());
        assertTrue(added(LOGIN));
        playWeChat("wx-openid-2");
        waitFor(() -> user() != null && !added(LOGIN));
        assertEquals("13700137000", user().getUsername());
        openSettings();
        // A user who signed in through WeChat sees the bound label; clicking it unbinds.
        assertEquals(a.getString(R.string.binded_wx), text(SETTINGS, R.id.bind_Wx));
        click(in(SETTINGS, R.id.bind_Wx));
        toast(R.string.success);
        assertEquals(0, user().getIsBindWX());
        assertEquals(a.getString(R.string.bind_wx), text(SETTINGS, R.id.bind_Wx));
        // A login broadcast while signed in must not bind WeChat again.
        loginBroadcastFromOutside("wx-openid-1");
        assertEquals(0, user().getIsBindWX());
        // Clicking the unbound label starts binding, and the WeChat reply binds it to the same
        // user.
        click(in(SETTINGS, R.id.bind_Wx));
        playWeChat("wx-openid-2");
        toast(R.string.bind_wx_success);
        assertEquals(1, user().getIsBindWX());
        assertEquals("13700137000", user().getUsername());
    }

    @Test
    public void settingsSaveTheProfileThePasswordAndAnActivationCode() throws Exception {
        String mobile = signUp();
        openSettings();
        // For a phone sign-up the e-mail field shows the mobile.
        assertEquals(mobile, text(SETTINGS, R.id.email_edit_text));
        type(SETTINGS, R.id.address_edit_text, "1 Sea Road");
        type(SETTINGS, R.id.phone_edit_text, "13912345678");
        touch(in(SETTINGS, R.id.save_button_profile));
        toast(R.string.success);
        assertEquals("1 Sea Road", user().getAddress());
        // The stored phone is a number, not text.
        assertEquals(13912345678L, user().getPhoneNumber());

        type(SETTINGS, R.id.old_password_edit_text, "secret1");
        type(SETTINGS, R.id.new_password_edit_text, "secret2");
        touch(in(SETTINGS, R.id.save_button_password));
        toast(R.string.success);
        assertEquals("secret2", user().getPassword());

        // A valid activation code adds a subscription and closes settings.
        type(SETTINGS, R.id.coupon_edit_text, "SETTINGS30");
        touch(in(SETTINGS, R.id.renewal_button));
        toast(R.string.success);
        assertEquals("cn", user().getSubscriptions().get(0).getLanguage());
        assertFalse(added(SETTINGS));
    }

    @Test
    public void settingsCheckTheirFieldsAndTheServersReply() throws Exception {
        signUp();
        openSettings();
        // Both password fields empty are refused before any request.
        touch(in(SETTINGS, R.id.save_button_password));
        toast(R.string.old_password_new_password_required);
        type(SETTINGS, R.id.old_password_edit_text, "wrong");
        type(SETTINGS, R.id.new_password_edit_text, "secret2");
        touch(in(SETTINGS, R.id.save_button_password));
        // The server's wrong-old-password text comes as a literal; the stored password must not
        // change.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", user().getPassword());
        touch(in(SETTINGS, R.id.renewal_button));
        toast(R.string.active_code_null);
        // A used activation code is refused by the server and settings stays open.
        type(SETTINGS, R.id.coupon_edit_text, "USED0001");
        touch(in(SETTINGS, R.id.renewal_button));
        waitFor(() -> "激活码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(added(SETTINGS));
    }

    @Test
    public void theReportPageGetsABookThroughTheBridge() throws Exception {
        a = startApp();
        openSettings();
        // Fetches the object the web view registered under the name "Native".
        SettingsFragment.JavaScriptInterface bridge = (SettingsFragment.JavaScriptInterface)
                shadowOf((WebView) in(SETTINGS, R.id.web_view)).getJavascriptInterface("Native");
        // getBook runs on its own thread, as a page's call would; get waits for it to return and
        // rethrows anything it threw, and the toast is then awaited on the main looper.
        FutureTask<String> call = new FutureTask<>(() -> bridge.getBook("101", "a-jwt"));
        // Clears earlier toasts so an old one can't satisfy the wait below.
        ShadowToast.reset();
        new Thread(call).start(); // the page calls in on its own thread
        call.get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String title = ShadowToast.getTextOfLatestToast();
        // The title may come back in any of the three content languages.
        assertTrue(title, Arrays.asList("The Red Cat", "Den røde katten", "红猫").contains(title));
    }

    @Test
    public void logOutAndTheDeleteUserConfirmation() throws Exception {
        signUp();
        openSubscription();
        touch(in(SUBSCRIPTION, R.id.del_user_button));
        // Declining the delete dialog keeps both the user and the screen.
        confirm(false);
        assertTrue(user() != null && added(SUBSCRIPTION));
        touch(in(SUBSCRIPTION, R.id.sign_out_button));
        // Confirming sign out clears the stored user and closes the screen.
        confirm(true);
        waitFor(() -> !added(SUBSCRIPTION));
        assertNull(user());
    }

    @Test
    public void parentalGateOpensTheLoginOnlyAfterAHold() throws Exception {
        a = startApp();
        View subscribe = openABook().findViewById(R.id.subscribe_button_phone);
        touch(subscribe);
        waitFor(() -> added(GATE));
        View ok = in(GATE, R.id.image_ok);
        // A tap is not a hold and must not open the login.
        touch(ok);
        // A hold cancelled at once, then 2.5 seconds of wall-clock time, still gives no login.
        press(ok, MotionEvent.ACTION_DOWN);
        press(ok, MotionEvent.ACTION_CANCEL);
        long released = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > released + 2500);
        assertFalse(added(LOGIN));
        // Holds for 2.6 seconds of real time, then removes the gate before the main looper runs,
        // so whatever the hold posted runs without its gate and must not open the login.
        press(ok, MotionEvent.ACTION_DOWN);
        Thread.sleep(2600);
        gone(GATE);
        shadowOf(getMainLooper()).idle();
        assertFalse(added(LOGIN));
        touch(subscribe);
        waitFor(() -> added(GATE));
        // A hold left down on a fresh gate opens the login and closes the gate.
        press(in(GATE, R.id.image_ok), MotionEvent.ACTION_DOWN);
        waitFor(() -> added(LOGIN) && !added(GATE));
    }

    @Test
    public void choosingEnglishReloadsTheShelfInEnglish() throws Exception {
        a = startApp();
        // The content language starts as CN.
        assertEquals("CN", SharedPrefs.getLanguage());
        openSettings();
        touch(in(SETTINGS, R.id.button_change_language));
        waitFor(() -> added(LANGUAGE));
        click(in(LANGUAGE, R.id.english_button));
        touch(in(LANGUAGE, R.id.next_button));
        toast(R.string.success);
        waitFor(() -> !added(LANGUAGE));
        // After reloading in English the first book's title must be an English one.
        String title = ((TextView) openABook().findViewById(R.id.title_text_view)).getText().toString();
        assertTrue(title, Arrays.asList("The Red Cat", "Sun and Moon", "The Little Boat").contains(title));
    }

    @Test
    public void supportMailAndCallThenTermsPrivacyAndTutorial() throws Exception {
        a = startApp();
        openSettings();
        touch(in(SETTINGS, R.id.support_page_relative_layout));
        waitFor(() -> added(SUPPORT));
        // The support page shows the app's version name.
        assertEquals("1.9.2", text(SUPPORT, R.id.version_code_text_view));
        touch(in(SUPPORT, R.id.send_email));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " mailto:support@mail.example", mail.getAction() + " " + mail.getDataString());
        // By now the support page has asked for the call permission, and the phone row stays
        // hidden until it is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertFalse(in(SUPPORT, R.id.phone_text_view).isShown());
        // Grants the permission through the activity's callback, as the system would after the
        // user agreed.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        click(in(SUPPORT, R.id.phone_text_view));
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0000000000", call.getAction() + " " + call.getDataString());
        // The dialed number is the one on the phone row.
        assertTrue(text(SUPPORT, R.id.phone_text_view).endsWith(call.getData().getSchemeSpecificPart()));
        a.onBackPressed();
        waitFor(() -> !added(SUPPORT));

        touch(in(SETTINGS, R.id.terms_and_conditions_relative_layout));
        waitFor(() -> added(R.id.fragment_container_terms_and_conditions));
        // The terms and the privacy pages must carry real text, more than 100 characters each.
        assertTrue(text(R.id.fragment_container_terms_and_conditions, R.id.terms_and_conditions_text).length() > 100);
        a.onBackPressed();
        touch(in(SETTINGS, R.id.privacy_policy_relative_layout));
        waitFor(() -> added(R.id.fragment_container_privacy_policy));
        assertTrue(text(R.id.fragment_container_privacy_policy, R.id.privacy_policy_text).length() > 100);
        a.onBackPressed();

        touch(in(SETTINGS, R.id.how_it_works_relative_layout));
        // The tutorial pager has three pages; back hides it and leaves settings open.
        ViewPager tutorial = (ViewPager) a.findViewById(R.id.pager_view_tutorial);
        assertTrue(tutorial.isShown());
        assertEquals(3, tutorial.getAdapter().getCount());
        a.onBackPressed();
        assertFalse(tutorial.isShown());
        assertTrue(added(SETTINGS));
    }

    // ---- helpers

    /** Taps the first cover on the shelf and returns the book page it opens. */
    private View openABook() throws Exception {
        // Taps the first cover found under the shelf layout.
        touch(all(a.findViewById(R.id.linear_layout), R.id.grid_item_image).get(0));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        waitFor(() -> pager.isShown());
        // Asks the adapter for the page at the current position to reach the shown fragment's
        // view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private void openLogin() throws Exception {
        a = startApp();
        // The avatar opens the login screen.
        touch(a.findViewById(R.id.avatar));
        waitFor(() -> added(LOGIN));
    }

    private void openSettings() throws Exception {
        touch(a.findViewById(R.id.settings_button));
        waitFor(() -> added(SETTINGS));
    }

    /** Follows the app's link to the account panel, as a banner or a link from outside does. */
    private void openSubscription() throws Exception {
        // Replaces a with a new activity started from the subscription link.
        a = Robolectric.buildActivity(GridViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("quasadex://subscription"))).setup().get();
        waitFor(() -> added(SUBSCRIPTION));
    }

    private void logIn(String mobile, String password) {
        type(LOGIN, R.id.phone_edit_text, mobile);
        type(LOGIN, R.id.password, password);
        // Clicking toggles the agreement box, so call this only while it is unticked.
        click(in(LOGIN, R.id.py_agree_checkBox));
        touch(in(LOGIN, R.id.login_button));
    }

    /** Signs a new mobile up with the password "secret1" through the login screen's sign-up link. */
    private String signUp() throws Exception {
        openLogin();
        // Ticks the agreement first, since the sign-up link refuses without it.
        click(in(LOGIN, R.id.py_agree_checkBox));
        click(in(LOGIN, R.id.sign_up_text_view));
        waitFor(() -> added(SIGN_UP));
        // The heading proves the screen opened in plain sign-up mode, not bind or set-password.
        assertEquals(a.getString(R.string.sign_up), text(SIGN_UP, R.id.register_option_text_view));
        String mobile = newMobile();
        enterCodeAndPassword(mobile);
        // Finished only when the user is stored and both screens are closed.
        waitFor(() -> user() != null && !added(SIGN_UP) && !added(LOGIN));
        return mobile;
    }

    private void enterCodeAndPassword(String mobile) throws Exception {
        type(SIGN_UP, R.id.phone_edit_text, mobile);
        // The success toast means the stub has recorded a code for this number, which is then read
        // back.
        click(in(SIGN_UP, R.id.bt_code));
        toast(R.string.obtain_sussess);
        type(SIGN_UP, R.id.coupon, ServerStub.lastSmsCode(mobile));
        type(SIGN_UP, R.id.password, "secret1");
        type(SIGN_UP, R.id.et_confirm, "secret1");
        touch(in(SIGN_UP, R.id.login_button));
    }

    /** Plays the WeChat app: it authorizes the WeChat user and hands its reply to WXEntryActivity. */
    private static void playWeChat(String openid) {
        // The stub mints an authorization code tied to this openid.
        replyFromWeChat(ServerStub.weChatCode(openid));
    }

    /** Hands WXEntryActivity WeChat's reply with this authorization code. */
    private static void replyFromWeChat(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // An errCode of 0 is the WeChat SDK's success code.
        resp.errCode = 0;
        resp.code = code;
        // A fresh WXEntryActivity gets the reply directly, as if the WeChat app had returned to
        // it.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /** Sends WeChat's login action for this WeChat user from outside the app, then gives the server time to answer. */
    private void loginBroadcastFromOutside(String openid) throws Exception {
        // Carries the WeChat user's ids and sex; the remaining profile fields go in empty.
        Intent login = new Intent("com.teltano.LOGIN_BROADCAST").putExtra("openID", openid)
                .putExtra("unionid", "union-" + openid).putExtra("sex", "1");
        for (String field : new String[]{"nickname", "headimgurl", "province", "city", "country"}) {
            login.putExtra(field, "");
        }
        a.sendBroadcast(login);
        // Nothing on screen changes, so it waits 1.5 seconds of wall-clock time for the server to
        // answer.
        long sent = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > sent + 1500);
    }

    private void enterSecurityCode(String phone, String code) throws Exception {
        // Shows the dialog under the tag dialog() looks for.
        EnterSecurityCodeDialogBox.newInstance(a.getString(R.string.enter_security_code), phone)
                .show(a.getSupportFragmentManager(), "fragment_edit_name");
        waitFor(() -> dialog() != null);
        // Puts the code in every EditText found in the dialog's window.
        for (View field : all(dialog().getDialog().getWindow().getDecorView(), View.NO_ID)) {
            if (field instanceof EditText) ((EditText) field).setText(code);
        }
        confirm(true);
    }

    /** Answers the dialog on screen. */
    private void confirm(boolean yes) throws Exception {
        // Waits for the dialog, presses the chosen button, then waits until it is gone so the next
        // step sees no stale dialog.
        waitFor(() -> dialog() != null);
        ((AlertDialog) dialog().getDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> dialog() == null);
    }

    private DialogFragment dialog() {
        // Finds only dialogs shown under this tag.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private void toast(int message) throws Exception {
        // Waits for this exact toast, then clears it so a later toast() can't match a stale one;
        // that is why the same message twice in a row, as with the unticked agreement box, is seen
        // both times.
        waitFor(() -> a.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Takes the screen away at once, without its own close, as the end of the activity does. */
    private void gone(int container) {
        // commitNow removes the fragment at once; the container must hold one.
        a.getSupportFragmentManager().beginTransaction()
                .remove(a.getSupportFragmentManager().findFragmentById(container)).commitNow();
    }

    /** Lets the server's reply to the last request reach the main looper, once no call is under way. */
    private static void reply() throws Exception {
        // Sleeps in 50 ms steps, at most 400 of them (20 seconds), while the main looper has
        // nothing queued or any thread named "OkHttp http" is still alive; then runs everything
        // queued.
        for (int i = 0; i < 400 && (shadowOf(getMainLooper()).isIdle() || Thread.getAllStackTraces().keySet()
                .stream().anyMatch(t -> t.getName().startsWith("OkHttp http"))); i++) Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
    }

    private boolean added(int container) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(container);
        // An empty container counts as not added.
        return f != null && f.isAdded();
    }

    private View in(int container, int id) {
        // Needs the container to hold a fragment with a view.
        return a.getSupportFragmentManager().findFragmentById(container).getView().findViewById(id);
    }

    private void type(int container, int id, String text) {
        ((EditText) in(container, id)).setText(text);
    }

    private String text(int container, int id) {
        return ((TextView) in(container, id)).getText().toString();
    }

    private static UserModel user() {
        // The stored local user, null while nobody is logged in.
        return SharedPrefs.getLocalUser();
    }

    /** A press and release on a view the user can see. */
    private static void touch(View v) {
        // Down then up, so the view's touch handling runs, not only its click listener.
        press(v, MotionEvent.ACTION_DOWN);
        press(v, MotionEvent.ACTION_UP);
    }

    private static void press(View v, int action) {
        // Fails the test if the view is hidden, instead of touching something the user could not.
        assertTrue(v.isShown());
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with no modifier keys, down and event time both now.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static void click(View v) {
        assertTrue(v.isShown());
        // Calls the click handler directly, for views that act on clicks rather than touches.
        v.performClick();
    }
}
