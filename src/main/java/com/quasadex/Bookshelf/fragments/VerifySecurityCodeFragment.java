/*
 * Lets the user enter an SMS security code for a phone number and, once the server accepts it,
 * either creates an account or asks the server to send a temporary password. The launching bundle
 * supplies the registration flag, password, optional coupon and mobile number, and the phone field
 * is refilled from that number on every resume. A failed check or a resend request drives the
 * resend button, which after a successful request stays disabled through a 60-second countdown.
 * Network callbacks check getActivity() before touching the screen because they can arrive after
 * the fragment has been detached.
 */
package com.quasadex.Bookshelf.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.RequestVerify;
import com.quasadex.Bookshelf.models.ResetPasswordSMS;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VerificationCode;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.Locale;

/**
 * Also acts as the shared touch listener for the login, resend and skip buttons, so their pressed
 * look and their actions all live in onTouch.
 */
public class VerifySecurityCodeFragment extends Fragment
    implements View.OnTouchListener {

    private EditText phoneEditText;
    private EditText verifyEditText;
    /**
     * Picks the branch taken after a successful code check: true registers a user, false requests
     * a password reset by SMS.
     */
    private boolean isRegisterAccount;
    /**
     * Password for the new account, used both to create the user and for the follow-up login in
     * the coupon path.
     */
    private String password;
    /**
     * A non-null, non-empty value switches registration to the coupon flow in registerUser.
     */
    private String coupon;
    /**
     * Shown only while the code field has text; the TextWatcher toggles it, and releasing it runs
     * verifyClicked.
     */
    private Button loginButton;
    private Button resendButton;
    private ProgressBar progressBar;
    /**
     * The single live resend timer; startCountdown cancels any earlier one before replacing it, so
     * ticks from two timers never overlap.
     */
    private CountDownTimer countdown;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_verify_security_code, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        phoneEditText = (EditText) rootView.findViewById(R.id.phone_edit_text);
        verifyEditText = (EditText) rootView.findViewById(R.id.verify_edit_text);
        verifyEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        verifyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME action checks come first, so the key event is read only when the action
                // is neither Search nor Done; any match verifies the code and then hides the
                // keyboard.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    verifyClicked();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });


        // getArguments() must be non-null here; this bundle is read once per view creation, while
        // the mobile number is read later in onResume.
        isRegisterAccount = getArguments().getBoolean("is.register.key");
        password = getArguments().getString("password.key");
        coupon = getArguments().getString("coupon.key");

        loginButton = (Button) rootView.findViewById(R.id.login_button);
        loginButton.setOnTouchListener(this);
        // Starts hidden because the code field starts empty; the watcher added below shows it on
        // the first typed character.
        loginButton.setVisibility(View.GONE);

        resendButton = (Button) rootView.findViewById(R.id.resend_button);
        resendButton.setOnTouchListener(this);

        Button skipButton = (Button) rootView.findViewById(R.id.skip_button);
        skipButton.setOnTouchListener(this);

        TextView registerOptionTextView = (TextView) rootView.findViewById(R.id.register_option_text_view);

        ImageView backImage = (ImageView) rootView.findViewById(R.id.back_button);
        backImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageView view = (ImageView) v;
                        // Tints the icon while pressed; release clears the tint and closes the
                        // fragment.
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        ImageView view1 = (ImageView)v;
                        view1.getDrawable().clearColorFilter();
                        view1.invalidate();
                        closeFragment();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ImageView view2 = (ImageView)v;
                        view2.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view2.invalidate();
                        return true;
                    default:
                        return false;
                }

            }
        });


        phoneEditText.setTypeface(Methods.getTypeface(getActivity()));
        verifyEditText.setTypeface(Methods.getTypeface(getActivity()));
        loginButton.setTypeface(Methods.getTypeface(getActivity()));
        resendButton.setTypeface(Methods.getTypeface(getActivity()));
        skipButton.setTypeface(Methods.getTypeface(getActivity()));
        registerOptionTextView.setTypeface(Methods.getTypeface(getActivity()));
        // Text sizes are pixel values scaled by the host activity's ratio and truncated by the
        // cast, e.g. ratio 1.25 gives 22.5, so 22 px for the main controls and 20 px for the
        // register-option text. The cast also means this fragment works only inside
        // GridViewActivity.
        double ratio = ((GridViewActivity) getActivity()).getRatio();
        int size = (int)(ratio * 18.0);
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        verifyEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        resendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        registerOptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(ratio * 16.0));

        addTextChangedListener();

        return rootView;
    }


    private void addTextChangedListener() {
        verifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field itself rather than the callback arguments; an empty field gets
                // the passive background and hides the login button, any text gets the active
                // background and shows it.
                if (verifyEditText.getText().toString().isEmpty()) {
                    verifyEditText.setBackgroundResource(R.drawable.text_field_passive);
                    loginButton.setVisibility(View.GONE);
                } else {
                    verifyEditText.setBackgroundResource(R.drawable.text_field_active);
                    loginButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Sends the phone text and typed code to the server; an empty code is rejected locally with a
     * toast and no request. On success the registration flag chooses registration or an SMS
     * password reset, each making further requests.
     */
    public void verifyClicked() {
        String verifyCode = verifyEditText.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(getActivity(), R.string.enter_security_code, Toast.LENGTH_LONG).show();
            return;
        }

        ApiService.checkVerificationCode(new VerificationCode(phoneEditText.getText().toString(), verifyCode), new DataCallback<Void>() {
            @Override
            public void success(@Nullable Void data) {
                if (isRegisterAccount) { // for register
                    registerUser();
                } else {
                    // The server language code defaults to "en" and becomes "cn" only when the
                    // device language is Chinese; resendButtonClicked applies the same rule.
                    String language = "en";
                    if (Locale.getDefault().getLanguage().equals("zh")) {
                        language = "cn";
                    }
                    // Sends the phone and code again with the language; success tells the user a
                    // temporary password was issued, removes this fragment and asks the activity
                    // to close the forgot-password screen.
                    ApiService.resetPasswordSMS(new ResetPasswordSMS(phoneEditText.getText().toString(), verifyEditText.getText().toString(), language), new DataCallback<Void>() {
                        @Override
                        public void success(@Nullable Void data) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.success_temp_password), Toast.LENGTH_SHORT).show();
                                closeFragment();
                                ((GridViewActivity)getActivity()).closeForgetPassword();
                            }
                        }

                        @Override
                        public void failure(Throwable t) {
                            t.printStackTrace();
                            if (getActivity() != null) {
                                // Any reset failure is reported as a wrong code, whatever the
                                // cause.
                                Toast.makeText(getActivity(), getString(R.string.wrong_verify_code), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(Throwable t) {
                t.printStackTrace();
                if (getActivity() != null) {
                    // A failed check shows the server's message and makes resend available at
                    // once, enabled and without a countdown.
                    Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    setResendButtonVisibility(true);
                }
            }
        });

    }

    /**
     * true means the wait is over, so the button is enabled with the plain resend label; false
     * disables it, switches to the unclickable background and starts the countdown, whose finish
     * calls back here with true. Either way the button becomes visible.
     */
    private void setResendButtonVisibility(boolean isFinished) {
        resendButton.setVisibility(View.VISIBLE);
        if (isFinished) {
            resendButton.setEnabled(true);
            resendButton.setText(getString(R.string.resend));
            resendButton.setBackgroundResource(R.drawable.rounded_red_button);
        } else {
            resendButton.setEnabled(false);
            resendButton.setBackgroundResource(R.drawable.rounded_red_button_unclickable);
            startCountdown();
        }
    }

    /**
     * The model carries the phone as username, the password and the typed code; only the plain
     * registration request sends it.
     */
    private void registerUser() {
        final UserModel userModel = new UserModel(phoneEditText.getText().toString(), password);
        userModel.setUsernameMobile(true);
        userModel.setCode(verifyEditText.getText().toString());

        // With a coupon the flow chains three requests: a login with the phone and coupon, then
        // creating the coupon user with the returned secret, then a normal login with phone and
        // password. Without one, a single register request sends userModel.
        if (coupon != null && !coupon.isEmpty()) { // for user coupon
            // login user with coupon
            ApiService.login(phoneEditText.getText().toString(), coupon, true, true, new DataCallback<UserModel>() {
                @Override
                public void success(@Nullable UserModel data) {
                    if (data != null) {
                        // Only a validCode of "VALID_CODE" continues with the secret; any other
                        // value is shown to the user as an already-existing account.
                        if (data.getValidCode().equals("VALID_CODE")) { // get user secret
                            // create the coupon user with the secret
                            ApiService.newUserCoupon(data.getSecret(), phoneEditText.getText().toString(), password, new DataCallback<UserModel>() {
                                @Override
                                public void success(@Nullable UserModel data) {
                                    // The login screen is closed before the follow-up login
                                    // starts.
                                    if (getActivity() != null) {
                                        ((GridViewActivity)getActivity()).closeLogin();
                                    }
                                    ApiService.login(phoneEditText.getText().toString(), password, false, true, new DataCallback<UserModel>() {
                                        @Override
                                        public void success(@Nullable UserModel data) {
                                            // Hidden before the activity check, on success and
                                            // failure alike, so it is reset even after detachment.
                                            progressBar.setVisibility(View.GONE);
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                                                // The "login.fragment.closed" broadcast lets
                                                // receivers elsewhere react to the finished login
                                                // before the activity opens child registration.
                                                Intent intent = new Intent("login.fragment.closed");
                                                getActivity().sendBroadcast(intent);
                                                ((GridViewActivity)getActivity()).onSuccessCreateUserMobile();
                                                ((GridViewActivity)getActivity()).openChildRegistration();
                                            }

                                        }

                                        @Override
                                        public void failure(Throwable t) {
                                            progressBar.setVisibility(View.GONE);
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void failure(Throwable t) {
                                    t.printStackTrace();
                                    if (getActivity() != null) {
                                        // Failure to create the coupon user is shown as a
                                        // subscription failure rather than the server's message.
                                        Toast.makeText(getActivity(), getString(R.string.subscription_failed), Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.user_already_exists), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void failure(Throwable t) {
                    t.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            // regular registration without coupon
            ApiService.register(userModel, new DataCallback<UserModel>() {
                @Override
                public void success(@Nullable UserModel data) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                        // Same broadcast and hand-off to child registration as the coupon path,
                        // but here the login screen is closed right before it.
                        Intent intent = new Intent("login.fragment.closed");
                        getActivity().sendBroadcast(intent);
                        ((GridViewActivity)getActivity()).closeLogin();
                        ((GridViewActivity)getActivity()).openChildRegistration();
                    }
                    // Called outside the activity check; closeFragment's own isAdded guard makes
                    // it do nothing once detached.
                    closeFragment();
                }

                @Override
                public void failure(Throwable t) {
                    t.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view nothing
     * happens. Assumes the fragment is attached.
     */
    public void hideKeyboard() {
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    /**
     * The isAdded guard makes repeated calls, or calls from late callbacks, do nothing. Fields are
     * cleared first, then the fragment is removed with custom enter, exit and pop animations;
     * commit() schedules the removal rather than running it at once.
     */
    public void closeFragment() {
        if (isAdded()) {
            clearFields();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit,
                    R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Emptying the code field fires the watcher, which hides the login button and restores the
     * passive background; the phone field is refilled from the arguments in onResume.
     */
    public void clearFields() {
        phoneEditText.setText("");
        phoneEditText.setOnFocusChangeListener(null);

        verifyEditText.setText("");
        verifyEditText.setOnFocusChangeListener(null);
    }

    /**
     * Down shows the pressed background, up restores it and runs the button's action, cancel
     * restores it without acting. Returning true consumes the gesture so the buttons' own click
     * handling never runs; any other action, such as a move, returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.login_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        return true;
                    case R.id.resend_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        return true;
                    case R.id.skip_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_blue_button_pressed);
                        return true;
                    default:
                        return true;
                }
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.login_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                        verifyClicked();
                        return true;
                    case R.id.resend_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                        resendButtonClicked();
                        return true;
                    case R.id.skip_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_blue_button);
                        closeFragment();
                        return true;

                    default:
                        return true;
                }
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.login_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                        return true;
                    case R.id.resend_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                        return true;
                    case R.id.skip_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_blue_button);
                        return true;
                    default:
                        return true;
                }
            default:
                return false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so any edit to the phone field is replaced by the launching number
        // when the user comes back.
        phoneEditText.setText(getArguments().getString("mobile.key"));
    }

    /**
     * Requests a new code for whatever number is currently in the phone field. Success disables
     * the button and begins the countdown; failure hides the progress bar and shows the message,
     * leaving the button as it was.
     */
    private void resendButtonClicked() {
        String newMobileNumber = phoneEditText.getText().toString();
        String language = "en";
        if (Locale.getDefault().getLanguage().equals("zh")) {
            language = "cn";
        }

        ApiService.requestVerify(new RequestVerify(newMobileNumber, language), new DataCallback<Void>() {
            @Override
            public void success(@Nullable Void data) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                    setResendButtonVisibility(false);
                }
            }

            @Override
            public void failure(Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                t.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Cancels any earlier timer, then counts 60 seconds in one-second ticks. Each tick rewrites
     * the label as resend plus the whole seconds left, e.g. 59,400 ms gives "(59)", and the finish
     * re-enables the button. Both callbacks check attachment because the timer keeps running after
     * the fragment is removed.
     */
    private void startCountdown() {
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new  CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (getActivity() != null && isAdded()) {
                    resendButton.setText(getString(R.string.resend));
                    resendButton.append(" (" + (millisUntilFinished / 1000) + ")");
                }
            }

            public void onFinish() {
                if (getActivity() != null && isAdded()) {
                    setResendButtonVisibility(true);
                }
            }
        };
        countdown.start();
    }

}
