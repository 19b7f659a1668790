/*
 * Shows the phone-number form used for four flows: sign-up, password reset, binding a phone to the
 * current user, and setting a password for a user whose phone is already bound. onCreateView picks
 * the flow from the user model, or from the App sign-in type when there is no model, and then
 * titles and pre-fills the form. obtainCode checks the number, starts the 60-second resend
 * countdown and requests an SMS code. loginButtonClicked checks the fields and hands off to the
 * host GridViewActivity. requestVerify sends the request for the flow; on success it closes this
 * fragment and the activity's loginFragment and sends a "login.fragment.closed" broadcast. The
 * countdown timer is shared state, created by countdown and cancelled by closeFragment and
 * onDestroy.
 */
package com.quasadex.Bookshelf.fragments;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.BindMobile;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VerCode;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.Network;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.io.IOException;

public class SignUpFragment extends Fragment {
    private EditText etPhone;
    private EditText etSmsCode;
    private Button btCode;
    /**
     * Created on the first countdown call and reused on later calls. closeFragment and onDestroy
     * cancel it and set it to null, so the next countdown builds a fresh timer.
     */
    private CountDownTimer mCountDownTimer;
    private EditText password;
    private EditText etConfirmPsw;
    private Button loginButton;
    /**
     * Used only in the register and mobile-login failure handlers, to choose the offline message
     * when no network is available.
     */
    private Network network;
    /**
     * Read once per view creation. When null, the flow comes from the App sign-in type (sign-up or
     * reset). Otherwise the flow comes from this model's isBindMobile and isBindPassword flags.
     */
    private UserModel model;
    private ProgressBar progressBar;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        network = new Network(getActivity());
        model = Methods.getUserModel();

        // Cancels a countdown still running from an earlier view of this same fragment instance.
        // The field keeps the timer, so the next countdown restarts that object.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        etSmsCode = rootView.findViewById(R.id.coupon);
        password = rootView.findViewById(R.id.password);
        etPhone = rootView.findViewById(R.id.phone_edit_text);
        password.setImeOptions(EditorInfo.IME_ACTION_DONE);

        etConfirmPsw = rootView.findViewById(R.id.et_confirm);
        btCode = rootView.findViewById(R.id.bt_code);
        // The code button is the only trigger for obtainCode.
        btCode.setOnClickListener(v -> obtainCode());

        loginButton = rootView.findViewById(R.id.login_button);
        // Swaps the pressed background on touch down and restores it on release or cancel. Only
        // ACTION_UP submits the form. Returning true on ACTION_DOWN is what keeps the later events
        // of the gesture coming to this listener.
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
                        button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        loginButtonClicked();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        return true;
                    default:
                        return false;
                }
            }
        });

        progressBar = rootView.findViewById(R.id.progress_bar);


        ImageView backButton = rootView.findViewById(R.id.back_button);
        // Darkens the back arrow with a translucent black filter while it is pressed. Release
        // clears the filter and closes the fragment.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageView button = (ImageView) v;
                        button.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        button.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        button = (ImageView) v;
                        button.getDrawable().clearColorFilter();
                        button.invalidate();
                        closeFragment();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        button = (ImageView) v;
                        button.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        button.invalidate();
                        return true;
                    default:
                        return false;
                }
            }
        });

        TextView registerToView = rootView.findViewById(R.id.register_option_text_view);

        // Chooses the title and the phone pre-fill. Example: a model with isBindMobile 1 and
        // isBindPassword 0 gets the set-password title, and its mobile is locked into the phone
        // field. A model with isBindMobile 0 gets the bind-phone title. With no model, RESETPSW
        // locks in the saved local username as the phone.
        if (model == null) {
            if (App.getInstance().getSignInType() == SIGNUP) {
                registerToView.setText(R.string.sign_up);
            }
            if (RESETPSW == App.getInstance().getSignInType()) {
                //重置密码
                registerToView.setText(R.string.reset_psw);
                etPhone.setText(SharedPrefs.getLocalUser().getUsername());
                etPhone.setFocusable(false);
            }
        } else {
            if (model.getIsBindMobile() == 0) {
                registerToView.setText(R.string.bind_phone);
            }
            if (model.getIsBindMobile() == 1 && model.getIsBindPassword() == 0) {
                registerToView.setText(R.string.set_psw);
                etPhone.setText(model.getMobile());
                etPhone.setFocusable(false);
            }
        }

        password.setTypeface(Methods.getTypeface(getActivity()));
        etConfirmPsw.setTypeface(Methods.getTypeface(getActivity()));
        etSmsCode.setTypeface(Methods.getTypeface(getActivity()));
        loginButton.setTypeface(Methods.getTypeface(getActivity()));
        btCode.setTypeface(Methods.getTypeface(getActivity()));
        etPhone.setTypeface(Methods.getTypeface(getActivity()));
        registerToView.setTypeface(Methods.getTypeface(getActivity()));
        // Scales fonts by the host activity's ratio, so the host must be a GridViewActivity. The
        // cast to int truncates: a ratio of 1.5 gives 27 px for the fields.
        int textFieldFontSize = (int) (18.0 * ((GridViewActivity) getActivity()).getRatio());
        password.setTextSize(COMPLEX_UNIT_PX, textFieldFontSize);
        etConfirmPsw.setTextSize(COMPLEX_UNIT_PX, textFieldFontSize);
        etSmsCode.setTextSize(COMPLEX_UNIT_PX, textFieldFontSize);
        loginButton.setTextSize(COMPLEX_UNIT_PX, textFieldFontSize);
        btCode.setTextSize(COMPLEX_UNIT_PX, textFieldFontSize);
        etPhone.setTextSize(COMPLEX_UNIT_PX, textFieldFontSize);

        // The title uses the same scaling from a base of 24. For example, a ratio of 1.5 gives 36
        // px.
        registerToView.setTextSize(COMPLEX_UNIT_PX, (int) (24.0 * ((GridViewActivity) getActivity()).getRatio()));


        addTextChangedListener();
        return rootView;

    }

    /**
     * 获取验证码
     */
    private void obtainCode() {
        // Checks that the trimmed phone is not empty before checking its format, so an empty field
        // shows the enter-number prompt rather than the format error.
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.enter_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (!isMobileNumber(etPhone.getText().toString().trim())) {
           Toast.makeText(getActivity(), R.string.mobile_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The countdown starts before the request is sent, so the button stays disabled for the
        // full minute even if the request fails.
        countdown();
        ApiService.obtainCode(etPhone.getText().toString().trim(), new DataCallback<VerCode>() {
            @Override
            public void success(@Nullable VerCode model) {
                // The reply can arrive after the fragment has detached. With no activity, no toast
                // is shown.
                if (getActivity() == null) {
                    return;
                }
                // Only a response code of 200 counts as sent; any other code shows the bind-error
                // message.
                if (model.getCode() == 200) {
                    Toast.makeText(getActivity(), R.string.obtain_sussess, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.bind_error, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(Throwable e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.obtain_error, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Attaches watchers to the password, confirmation and SMS-code fields. Each one switches its
     * field's background to the active drawable when the field holds text and back to passive when
     * it is empty. The phone field gets no watcher.
     */
    private void addTextChangedListener() {
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (password.getText().toString().isEmpty()) {
                    password.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    password.setBackgroundResource(R.drawable.text_field_active);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etConfirmPsw.getText().toString().isEmpty()) {
                    etConfirmPsw.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    etConfirmPsw.setBackgroundResource(R.drawable.text_field_active);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etSmsCode.getText().toString().isEmpty()) {
                    etSmsCode.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    etSmsCode.setBackgroundResource(R.drawable.text_field_active);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Both outcomes end in goToGridViewActivity. On success, the toast depends on the valid-code
     * string of this fragment's own model field: "VALID_CODE" gives created-account,
     * "VALID_CODE_AND_USER" gives updated-subscriptions, and any other value shows nothing.
     */
    public void login(String username, String psw) {
        ApiService.login(username, psw, true, false, new DataCallback<UserModel>() {
            @Override
            public void success(@Nullable UserModel model) {

                if (SignUpFragment.this.model.getValidCode().equals("VALID_CODE")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.created_account),
                            Toast.LENGTH_SHORT).show();
                } else if (SignUpFragment.this.model.getValidCode().equals("VALID_CODE_AND_USER")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.updated_subscriptions),
                            Toast.LENGTH_SHORT).show();
                }

                goToGridViewActivity();
            }

            @Override
            public void failure(Throwable e) {
                goToGridViewActivity();

            }
        });
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNumber(String mobiles) {
        // Accepts 11 digits: a two- or three-digit prefix followed by exactly 8 digits. Example:
        // "13812345678" matches as "138" followed by "12345678". A prefix such as "154" fails,
        // because the 15x group excludes 4.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
        // Null or empty input returns false before any match is tried.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * These values are compared with App.getInstance().getSignInType() to tell sign-up from
     * password reset when there is no user model.
     */
    private static final int SIGNUP = 0;
    private static final int RESETPSW = 1;



    /**
     * 验证码重发倒计时
     */
    private void countdown() {
        // Disables the button first. The first call builds a 60-second timer ticking every second.
        // Later calls cancel the existing timer and start it again from 60 seconds.
        btCode.setEnabled(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        } else {
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction. For example, 45300 ms remaining shows
                    // "45秒".
                    btCode.setText(millisUntilFinished / 1000 + "秒");
                }

                @Override
                public void onFinish() {
                    // Re-enables the button and restores its label once the minute runs out.
                    btCode.setEnabled(true);
                    btCode.setText(getResources().getString(R.string.obtain));
                }
            };
        }
        mCountDownTimer.start();
    }

    /**
     * The two flags start GridViewActivity in a fresh task and clear every activity already in
     * that task, the host included.
     */
    public void goToGridViewActivity() {
        Intent intent = new Intent(getActivity(), GridViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    public void hideKeyboard() {
        // Hides the keyboard only when some view in the activity has focus, because its window
        // token is needed for the call.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    /**
     * Hides the keyboard, then cancels and drops the timer. If the fragment is still attached, it
     * empties the four fields, removes their focus listeners and removes the fragment with the
     * enter/exit animations. The isAdded check skips the UI work and the transaction when there is
     * no activity to commit through.
     */
    public void closeFragment() {
        hideKeyboard();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;

        }
        if (isAdded()) {
            password.setText("");
            password.setOnFocusChangeListener(null);
            etConfirmPsw.setText("");
            etConfirmPsw.setOnFocusChangeListener(null);
            etSmsCode.setText("");
            etSmsCode.setOnFocusChangeListener(null);
            etPhone.setText("");
            etPhone.setOnFocusChangeListener(null);
            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.remove(SignUpFragment.this).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the phone pre-fill and lock for the reset and set-password flows each time
        // the fragment resumes, using the same rules as onCreateView.
        if (model == null) {
            if (App.getInstance().getSignInType() == RESETPSW) {
                //重置密码
                etPhone.setText(SharedPrefs.getLocalUser().getUsername());
                etPhone.setFocusable(false);
            }
        } else {

            if (model.getIsBindMobile() == 1 && model.getIsBindPassword() == 0) {
                etPhone.setText(model.getMobile());
                etPhone.setFocusable(false);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they cannot update the button after the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Shows the progress bar first; each failed check hides it again and shows a toast. The checks
     * run in this order: phone not empty; phone all digits and longer than 2 characters; password
     * not empty; confirmation equal to the password; code not empty. For example, "12" fails the
     * length check with invalid_phone. When every check passes, the progress bar stays visible and
     * the host's phoneNumberConfirmed takes over. This phone check is looser than isMobileNumber.
     */
    public void loginButtonClicked() {

        String confirmPsw = etConfirmPsw.getText().toString();
        progressBar.setVisibility(View.VISIBLE);
        if (!etPhone.getText().toString().isEmpty()) {
            if (etPhone.getText().toString().matches("[0-9]+")
                    && etPhone.getText().toString().length() > 2) {
                String psw = password.getText().toString();
                String vercode = etSmsCode.getText().toString().trim();
                if (TextUtils.isEmpty(psw)) {
                    Toast.makeText(getContext(), getString(R.string.password_required),
                            Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                if (!confirmPsw.equals(psw)) {
                    Toast.makeText(getContext(), getString(R.string.confirm_password_error),
                            Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                if (TextUtils.isEmpty(vercode)) {
                    Toast.makeText(getContext(), getString(R.string.require_ver_code),
                            Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                ((GridViewActivity) getActivity()).phoneNumberConfirmed();
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_phone),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_phone_number),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the phone again (not empty, all digits, more than 2 characters) and then sends one
     * request per flow. With a model, isBindMobile 0 binds the phone, and isBindMobile 1 with
     * isBindPassword 0 sets the password; a model matching neither branch sends nothing. Without a
     * model, SIGNUP registers and RESETPSW resets the password. Empty code or password values are
     * passed through as they are.
     */
    public void requestVerify() {
        String psw = password.getText().toString();
        String code = etSmsCode.getText().toString();
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.enter_phone_number, Toast.LENGTH_LONG).show();
            return;
        } else if (!(phone.matches("[0-9]+")
                && phone.length() > 2)){
            Toast.makeText(getActivity(), R.string.phone_characters, Toast.LENGTH_LONG).show();
            return;
        }
        if (model != null) {

            if (model.getIsBindMobile() == 0) {
                // Binds the phone to the user id from Methods.getUserModel, together with the SMS
                // code and the new password.
                ApiService.bindMobile(Methods.getUserModel().getId(), phone, code,
                        psw, new DataCallback<BindMobile>() {
                            @Override
                            public void success(@Nullable BindMobile bindMobile) {
                                progressBar.setVisibility(View.INVISIBLE);
                                // On code 200, the local user's mobile, username and password are
                                // updated and saved before any UI work. This way the saved user
                                // changes even when the fragment is already detached. Any other
                                // code shows the server's message.
                                if (bindMobile.getCode() == 200) {

                                    UserModel localUser = Methods.getUserModel();
                                    localUser.setMobile(phone);
                                    localUser.setUsername(phone);
                                    localUser.setPassword(psw);
                                    SharedPrefs.saveLocalUser(localUser);
                                    if (getActivity() != null) {
                                        // Closes this fragment, closes the activity's login
                                        // fragment if it is added, and sends the
                                        // "login.fragment.closed" broadcast. The register and
                                        // set-password paths end in the same sequence.
                                        SignUpFragment.this.closeFragment();
                                        GridViewActivity gridViewActivity = (GridViewActivity) getActivity();
                                        if (gridViewActivity.loginFragment.isAdded()){
                                            gridViewActivity.loginFragment.closeFragment();
                                        }
                                        Intent broadcastIntent = new Intent("login.fragment.closed");
                                        getActivity().sendBroadcast(broadcastIntent);
                                    }
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), bindMobile.getMsg(), Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void failure(Throwable e) {
                                progressBar.setVisibility(View.INVISIBLE);
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.bind_error), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
            }


            if (model.getIsBindMobile() == 1 && model.getIsBindPassword() == 0) {
                // Sets a password for a phone that is already bound. On success only the username
                // and password of the local user are updated; the mobile field is left as it is.
                ApiService.bindPsw(phone, code, psw, new DataCallback<BindMobile>() {
                    @Override
                    public void success(@Nullable BindMobile model) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (model.getCode() == 200) {
                            UserModel localUser = Methods.getUserModel();
                            localUser.setUsername(phone);
                            localUser.setPassword(psw);
                           SharedPrefs.saveLocalUser(localUser);
                            if (getActivity() != null) {
                                SignUpFragment.this.closeFragment();
                                GridViewActivity gridViewActivity = (GridViewActivity) getActivity();
                                if (gridViewActivity.loginFragment.isAdded()){
                                    gridViewActivity.loginFragment.closeFragment();
                                }
                                Intent broadcastIntent = new Intent("login.fragment.closed");
                                getActivity().sendBroadcast(broadcastIntent);
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(Throwable e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.bind_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            if (App.getInstance().getSignInType() == SIGNUP) {
                //注册
                ApiService.register(phone, psw, code, false, false, new DataCallback<BindMobile>() {
                    @Override
                    public void success(@Nullable BindMobile model) {
                        //注册成功，登录
                        if (model.getCode() == 200) {
                            ApiService.moblieLogin(phone, psw, false, false, new DataCallback<UserModel>() {
                                @Override
                                public void success(@Nullable UserModel model) {
                                    if (getActivity() != null) {
                                        SignUpFragment.this.closeFragment();
                                        GridViewActivity gridViewActivity = (GridViewActivity) getActivity();
                                        if (gridViewActivity.loginFragment.isAdded()){
                                            gridViewActivity.loginFragment.closeFragment();
                                        }
                                        Intent broadcastIntent = new Intent("login.fragment.closed");
                                        getActivity().sendBroadcast(broadcastIntent);
                                    }
                                }

                                @Override
                                public void failure(Throwable e) {
                                    // The toast defaults to invalid_login, and an IOException
                                    // switches it to system_error. If no network is available, the
                                    // offline message replaces either one. For example, an
                                    // IOException while offline shows offline.
                                    if ( progressBar != null) progressBar.setVisibility(View.GONE);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    String errorVal = getString(R.string.invalid_login);

                                    if (e instanceof IOException) {
                                        errorVal = getString(R.string.system_error);
                                    }
                                    String val = network.isNetworkAvailable()? errorVal:getResources().getString(R.string.offline);
                                    Toast.makeText(getActivity(), val,
                                            Toast.LENGTH_LONG).show();

                                }
                            });

                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(Throwable e) {
                        // Registration failure uses the same message rules as the login failure
                        // above.
                        if ( progressBar != null) progressBar.setVisibility(View.GONE);
                        if (getActivity() == null) {
                            return;
                        }
                        String errorVal = getString(R.string.invalid_login);

                        if (e instanceof IOException) {
                            errorVal = getString(R.string.system_error);
                        }
                        String val = network.isNetworkAvailable()? errorVal:getResources().getString(R.string.offline);
                        Toast.makeText(getActivity(), val,
                                Toast.LENGTH_LONG).show();
                    }
                });


            }
            if (App.getInstance().getSignInType() == RESETPSW) {
                //重置密码
                ApiService.bindPsw(phone, code, psw, new DataCallback<BindMobile>() {
                    @Override
                    public void success(@Nullable BindMobile model) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (getActivity() == null) {
                            return;
                        }
                        if (model.getCode() == 200) {
                            Toast.makeText(getActivity(), R.string.reset_psw_success, Toast.LENGTH_LONG).show();
                            SignUpFragment.this.closeFragment();
                        } else {
                            Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(Throwable e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.reset_psw_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }
    }


}
