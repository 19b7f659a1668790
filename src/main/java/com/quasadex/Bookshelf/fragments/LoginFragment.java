/*
 * Shows a login screen with two phone modes, password or SMS code, plus a WeChat sign-in button,
 * inside a GridViewActivity host that getActivity() is cast to throughout. loginType picks which
 * input row is visible and which ApiService call loginClicked makes, and one shared countdown
 * timer throttles SMS code requests. WeChat sign-in is asynchronous: loginByWechat sends an auth
 * request through the SDK, and the profile that later arrives as a local broadcast is turned by
 * wxreceiver into an ApiService.wxLogin call. Phone and code logins, and WeChat logins for
 * accounts with both mobile and password bound, remove the fragment through closeFragment and send
 * a "login.fragment.closed" broadcast; other WeChat outcomes hand over to the host's
 * subscribeOrLogin.
 */
package com.quasadex.Bookshelf.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.CheckDevices;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VerCode;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.Network;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the touch listener for the login button, the click listener for the
 * sign-up and forgot-password links, and the focus listener for the three text inputs.
 */
public class LoginFragment extends Fragment implements
        View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * The same id goes to createWXAPI and to registerApp, and both must match for the SDK to
     * accept requests from this app.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private EditText passwordField;
    private EditText phoneEditText;
    private Network network;
    private ProgressBar progressBar;
    private TextView loginReadPrivacy;
    /**
     * Password login and the sign-up link check this box; the SMS-code branch of loginClicked does
     * not read it.
     */
    private CheckBox pyAgreeCheckBox;//拍映隐私协议的条款
    private ImageButton img_btn_wxlogin;
    private TextView tvCodeLogin;
    private TextView tvSkip;
    private LinearLayout llCode;
    private EditText etSmsCode;
    private Button btCode;
    /**
     * Built lazily by countdown and reused across requests; closeFragment and onDestroy cancel it
     * and set it to null, so the next countdown builds a fresh one.
     */
    private CountDownTimer mCountDownTimer;
    private IWXAPI api;
    /**
     * 0 means password mode and 1 means SMS-code mode; tvCodeLogin toggles it, and loginClicked
     * reads it together with the visibility of the matching input.
     */
    private int loginType = 0;

    /**
     * Registered on LocalBroadcastManager in onCreate for the login broadcast action, so only
     * local broadcasts sent inside this app's process reach it; it expects the WeChat profile as
     * string extras.
     */
    private BroadcastReceiver wxreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String openid = intent.getStringExtra("openID");
            String nickname = intent.getStringExtra("nickname");
            String headimgurl = intent.getStringExtra("headimgurl");
            String sex = intent.getStringExtra("sex");
            String unionid = intent.getStringExtra("unionid");
            String province = intent.getStringExtra("province");
            String city = intent.getStringExtra("city");
            String country = intent.getStringExtra("country");

            // Extras are renamed to the server's parameter names, e.g. "sex" goes out as "gender"
            // and "headimgurl" as "avatarUrl"; a missing extra is stored as a null value.
            Map<String, String> params = new HashMap<String, String>();
            params.put("openid", openid);
            params.put("unionid", unionid);
            params.put("nickName", nickname);
            params.put("gender", sex);
            params.put("avatarUrl", headimgurl);
            params.put("country", country);
            params.put("province", province);
            params.put("city", city);
            ApiService.wxLogin(params, false, new DataCallback<UserModel>() {
                @Override
                public void success(@Nullable UserModel user) {
                    // With no mobile bound, the user is kept through Methods.setUserModel and the
                    // host takes over via subscribeOrLogin while this fragment stays open; values
                    // other than 0 and 1 do nothing.
                    if (user.getIsBindMobile() == 0) {
                        //微信登录成功，未绑定手机号
                        Methods.setUserModel(user);
                        subscribeOrLogin();
                    } else if (user.getIsBindMobile() == 1) {
                        //微信登录成功，已绑定手机号
                        if (user.getIsBindPassword() == 0) {
                            //未设置密码
                            Methods.setUserModel(user);
                            // A bound mobile without a password goes the same way as an unbound
                            // one, so the host can continue the account setup.
                            subscribeOrLogin();
                        }
                        // With mobile and password both bound, the login is finished here: the
                        // mobile number becomes the username before the user is saved locally.
                        if (user.getIsBindPassword() == 1) {
                            //已设置密码
                            user.setCouponValid(false);
                            user.setUsername(user.getMobile());
                            SharedPrefs.saveLocalUser(user);
                            closeFragment();
                            // Sent through the activity as an ordinary broadcast, not through
                            // LocalBroadcastManager, so it reaches receivers registered with
                            // Context.registerReceiver rather than local ones like wxreceiver.
                            Intent intent = new Intent("login.fragment.closed");
                            getActivity().sendBroadcast(intent);
                        }
                    }
                }

                @Override
                public void failure(Throwable t) {
                    Log.d("fail", "failure: " + t.getMessage() + t.getCause());
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // The text is picked by precedence, each later check overriding the earlier:
                    // generic invalid-login, then system error for an IOException, then offline
                    // when no network is available; an IOException while offline shows the offline
                    // text.
                    String errorMessage = getString(R.string.invalid_login);

                    if (t instanceof IOException)
                        errorMessage = getString(R.string.system_error);

                    if (!network.isNetworkAvailable())
                        errorMessage = getResources().getString(R.string.offline);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Runs from onCreate before any view exists; loginByWechat dereferences api and depends on
     * this having run.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(App.getInstance(), WECHAT_APP_ID, true);
        api.registerApp(WECHAT_APP_ID);
    }

    /**
     * Scans the installed package list for the WeChat client's package name and returns true on
     * the first match; a null list gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the SDK's own installed check; when the client is present the request is handed to it
     * and nothing comes back here, and the next step is the profile broadcast that wxreceiver
     * handles.
     */
    public void loginByWechat() {
        if (!api.isWXAppInstalled()) {
            //提醒用户没有安装微信客户端
            Toast.makeText(getActivity(), "未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {

            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope so the profile fields read in wxreceiver can be
            // obtained.
            req.scope = "snsapi_userinfo";
            // The state value is echoed back by WeChat with the auth response, letting the reply
            // be matched to this request.
            req.state = "diandi_wx_ligin";
            api.sendReq(req);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the view is built so the WeChat button can use api at once.
        regToWx();//注册微信

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltano.LOGIN_BROADCAST");
        // getActivity() is non-null here because onCreate runs after attach; onDestroy unregisters
        // the same receiver from the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wxreceiver, filter);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        llCode = rootView.findViewById(R.id.ll_code);
        etSmsCode = rootView.findViewById(R.id.coupon);
        btCode = rootView.findViewById(R.id.bt_code);
        tvCodeLogin = rootView.findViewById(R.id.tv_code_login);
        tvSkip = rootView.findViewById(R.id.tv_skip);
        loginReadPrivacy = rootView.findViewById(R.id.login_read_privacy);//隐私声明(拍映)

        network = new Network(getActivity());
        progressBar = rootView.findViewById(R.id.progress_bar);
        phoneEditText = rootView.findViewById(R.id.phone_edit_text);
        passwordField = rootView.findViewById(R.id.password);
        img_btn_wxlogin = rootView.findViewById(R.id.img_btn_wxlogin);
        // The action-id checks come first, so for a Done or Search action the key event, which the
        // framework may pass as null, is not read; returning true consumes the action.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() ==
                                KeyEvent.KEYCODE_ENTER) {
                    loginClicked();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        // All three inputs share onFocusChange, which hides the soft keyboard when a field loses
        // focus; clearFields detaches these listeners.
        passwordField.setOnFocusChangeListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        etSmsCode.setOnFocusChangeListener(this);
        Button loginButton = rootView.findViewById(R.id.login_button);
        // A touch listener rather than a click listener: onTouch swaps the pressed background on
        // ACTION_DOWN and starts the login on ACTION_UP.
        loginButton.setOnTouchListener(this);
        TextView signUpTextView = rootView.findViewById(R.id.sign_up_text_view);
        signUpTextView.setOnClickListener(this);
        rootView.findViewById(R.id.forget_password_textView).setOnClickListener(this);
        TextView registerOptionTextView = rootView.findViewById(R.id.register_option_text_view);
        pyAgreeCheckBox = (CheckBox) rootView.findViewById(R.id.py_agree_checkBox);
        LinearLayout linearLayoutPhone = (LinearLayout) rootView.findViewById(R.id.linear_layout_phone);

        passwordField.setTypeface(Methods.getTypeface(getActivity()));
        loginButton.setTypeface(Methods.getTypeface(getActivity()));
        signUpTextView.setTypeface(Methods.getTypeface(getActivity()));
        tvCodeLogin.setTypeface(Methods.getTypeface(getActivity()));
        tvSkip.setTypeface(Methods.getTypeface(getActivity()));
        loginReadPrivacy.setTypeface(Methods.getTypeface(getActivity()));
        etSmsCode.setTypeface(Methods.getTypeface(getActivity()));
        phoneEditText.setTypeface(Methods.getTypeface(getActivity()));
        registerOptionTextView.setTypeface(Methods.getTypeface(getActivity()));
        btCode.setTypeface(Methods.getTypeface(getActivity()));
        // Text is sized in raw pixels from the host's ratio, e.g. a ratio of 1.5 gives 18 × 1.5 =
        // 27 px, and 1.25 gives 22.5, truncated to 22 by the cast.
        int textPixelSize = (int) ((((GridViewActivity) getActivity()).getRatio() * 18));

        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        btCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        etSmsCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        signUpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        tvCodeLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        tvSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        pyAgreeCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        loginReadPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        registerOptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);
        loginReadPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
        pyAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Only the password field gets a text watcher; the phone and code fields keep their layout
        // background.
        addTextChangedListener();
        img_btn_wxlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWechat();
            }
        });

        // Validation and the countdown happen inside obtainCode before the request goes out.
        btCode.setOnClickListener((view) -> obtainCode());

        // ACTION_DOWN and ACTION_CANCEL are consumed so the gesture stays with this listener, and
        // the policy opens only on ACTION_UP.
        loginReadPrivacy.setOnTouchListener(new View.OnTouchListener() {//跳转拍映隐私声明
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch ((event.getAction())) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((GridViewActivity) getActivity()).openPrivacyPolicy();//打开我们的隐私声明
                        return true;
                }
                return false;
            }
        });

        // INVISIBLE, unlike GONE, keeps the hidden row's space in the layout, so switching modes
        // does not shift the views around it; the label names the mode the next tap switches to.
        tvCodeLogin.setOnClickListener(view -> {
            if (loginType == 0) {
                passwordField.setVisibility(View.INVISIBLE);
                llCode.setVisibility(View.VISIBLE);
                tvCodeLogin.setText(R.string.phone_login);
                loginType = 1;
            } else if (loginType == 1) {
                passwordField.setVisibility(View.VISIBLE);
                llCode.setVisibility(View.INVISIBLE);
                tvCodeLogin.setText(R.string.code_login);
                loginType = 0;
            }
        });
        // Closes without logging in, so no "login.fragment.closed" broadcast is sent.
        tvSkip.setOnClickListener((view) -> closeFragment());
        return rootView;
    }

    /**
     * Both checks use the trimmed phone; the countdown starts before the request, so the button
     * stays disabled for the full minute even when the request fails.
     */
    private void obtainCode() {
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.enter_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (!isMobileNumber(phoneEditText.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.mobile_error, Toast.LENGTH_LONG).show();
            return;
        }
        countdown();
        ApiService.obtainCode(phoneEditText.getText().toString().trim(), new DataCallback<VerCode>() {
            @Override
            public void success(@Nullable VerCode verCode) {
                // A response counts as sent only when its code is 200; any other code shows the
                // bind-error text.
                if (verCode.getCode() == 200) {
                    Toast.makeText(getActivity(), R.string.obtain_sussess, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.bind_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Throwable t) {
                Toast.makeText(getActivity(), R.string.obtain_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Accepts 11-digit numbers that start with 1 and have an allowed second digit, e.g.
     * "13812345678" matches as 1, then "38", then the eight digits "12345678"; an empty or null
     * string returns false before the regex runs.
     */
    public boolean isMobileNumber(String mobileNums) {
        // 判断字符串是否符合手机号码格式
        if (TextUtils.isEmpty(mobileNums)) {
            return false;
        }
        else {
            String telRegex = "^[1](([3|5|8][\\d])|([4][4,5,6,7,8,9])|([6][2,5,6,7])|([7][^9])|([9][1,8,9]))[\\d]{8}$";

            return mobileNums.matches(telRegex);
        }
    }

    /**
     * Runs for 60 s with one tick per second; the label shows whole seconds left by integer
     * division, so 59 999 ms left shows 59. A timer that already exists is cancelled and started
     * again, and start() restarts it from the full minute.
     */
    private void countdown() {
        btCode.setEnabled(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        } else {
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    btCode.setText(l / 1000 + "秒");
                }

                @Override
                public void onFinish() {
                    // Re-enabling the button here is the only way it comes back after a request,
                    // unless closeFragment or onDestroy drops the timer first.
                    btCode.setEnabled(true);
                    btCode.setText(getResources().getString(R.string.obtain));
                }
            };
        }
        mCountDownTimer.start();
    }

    /**
     * Swaps the password field between passive and active backgrounds depending on whether it
     * holds any text.
     */
    private void addTextChangedListener() {
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordField.getText().toString().isEmpty()) {
                    passwordField.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    passwordField.setBackgroundResource(R.drawable.text_field_active);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Phone number and mode are validated before either request; the two mode blocks are separate
     * ifs, but loginType holds 0 or 1, so at most one of them runs per call.
     */
    private void loginClicked() {
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.enter_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (!isMobileNumber(phoneEditText.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.mobile_error, Toast.LENGTH_LONG).show();
            return;
        }
        //手机号码登录
        if (loginType == 0 && passwordField.getVisibility() == View.VISIBLE) {
            String password = passwordField.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_LONG).show();
                return;
            }
            if (!pyAgreeCheckBox.isChecked()) {
                Toast.makeText(getActivity(), R.string.py_checkbox_unchecked, Toast.LENGTH_LONG).show();
                return;
            }
            // A value that passed isMobileNumber is already 11 digits, so the digit and length
            // checks hold for it and the request goes out with the untrimmed phone.
            if (phone.matches("[0-9]+") && phone.length() > 2 && pyAgreeCheckBox.isChecked()) {
                ApiService.moblieLogin(phone, password, false, false, new DataCallback<UserModel>() {
                    @Override
                    public void success(@Nullable UserModel userModel) {//登录成功，关掉各种fragment
                        closeFragment();
                        Intent intent = new Intent("login.fragment.closed");
                        getActivity().sendBroadcast(intent);
                    }

                    @Override
                    public void failure(Throwable t) {
                        // progressBar is only hidden here; a failure leaves the fragment open so
                        // the user can retry.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        String errorMessage = getString(R.string.invalid_login);
                        if (t instanceof IOException)
                            errorMessage = getString(R.string.system_error);
                        if (!network.isNetworkAvailable())
                            errorMessage = getResources().getString(R.string.offline);
                        Log.d("login", "failure: " + t.getMessage());
                        // Some errors, e.g. of the network, carry no message.
                        String message = t.getMessage() == null ? "" : t.getMessage();
                        // Server messages are matched by substring and each later match overrides
                        // the earlier text, so a message holding several of these phrases shows
                        // the last one matched.
                        if (message.contains("用户未注册") || message.contains("手机号不存在!")) {
                            errorMessage = getResources().getString(R.string.mobile_unregister);
                        }
                        ;
                        if (message.contains("验证码错误，请重新输入！")) {
                            errorMessage = getResources().getString(R.string.mobile_cede_error);
                        }
                        ;
                        if (message.contains("密码和手机号不匹配!")) {
                            errorMessage = getResources().getString(R.string.mobile_psd_error);
                        }
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        //验证码登录
        if (loginType == 1 && etSmsCode.getVisibility() == View.VISIBLE) {

            String code = etSmsCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), R.string.require_ver_code, Toast.LENGTH_LONG).show();
                return;
            }
            if (phone.matches("[0-9]+") && phone.length() > 2) {
                // Success and failure are handled exactly as in password login, including the
                // server-message mapping.
                ApiService.codeLogin(phone, code, false, false, new DataCallback<UserModel>() {
                    @Override
                    public void success(@Nullable UserModel userModel) {//登录成功，关掉各种fragment
                        closeFragment();
                        Intent intent = new Intent("login.fragment.closed");
                        getActivity().sendBroadcast(intent);
                    }

                    @Override
                    public void failure(Throwable t) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        String errorMessage = getString(R.string.invalid_login);
                        if (t instanceof IOException)
                            errorMessage = getString(R.string.system_error);
                        if (!network.isNetworkAvailable())
                            errorMessage = getResources().getString(R.string.offline);
                        Log.d("login", "failure: " + t.getMessage());
                        // Some errors, e.g. of the network, carry no message.
                        String message = t.getMessage() == null ? "" : t.getMessage();
                        if (message.contains("用户未注册") || message.contains("手机号不存在!")) {
                            errorMessage = getResources().getString(R.string.mobile_unregister);
                        }
                        ;
                        if (message.contains("验证码错误，请重新输入！")) {
                            errorMessage = getResources().getString(R.string.mobile_cede_error);
                        }
                        ;
                        if (message.contains("密码和手机号不匹配!")) {
                            errorMessage = getResources().getString(R.string.mobile_psd_error);
                        }
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Uses the window token of the currently focused view; with no focused view it does nothing.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The timer is stopped first so that its onTick and onFinish stop touching btCode once the
     * fragment is gone; isAdded guards against a null activity and a second removal when this runs
     * twice.
     */
    public void closeFragment() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (isAdded()) {
            clearFields();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // With a remove transaction, the exit animation is the one that plays.
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
                    R.anim.pop_exit);
            transaction.remove(this).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Delegates to the host activity, which decides the next screen; used by sign-up and by WeChat
     * accounts that still need setup.
     */
    private void subscribeOrLogin() {
        ((GridViewActivity) getActivity()).subscribeOrLogin(false, true);
    }

    /**
     * Empties the inputs and detaches focus listeners before the fragment is removed.
     */
    public void clearFields() {
        passwordField.setText("");
        passwordField.setOnFocusChangeListener(null);
        phoneEditText.setText("");
        phoneEditText.setOnFocusChangeListener(null);
        etSmsCode.setText("");
        phoneEditText.setOnFocusChangeListener(null);
    }

    /**
     * Returns true for down, up and cancel, so the view gets the whole gesture and no separate
     * click is performed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.login_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                    case R.id.skip_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_blue_button_pressed);
                        break;
                }
                return true;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.login_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                        // The keyboard is hidden before loginClicked so that validation toasts are
                        // not covered by it.
                        hideKeyboard();
                        loginClicked();
                        break;
                    case R.id.skip_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_blue_button);
                        closeFragment();
                        break;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.login_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                    case R.id.skip_button:
                        ((Button) v).setBackgroundResource(R.drawable.rounded_blue_button);
                        break;
                }
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_up_text_view:
                if (!pyAgreeCheckBox.isChecked()) {
                    Toast.makeText(getActivity(), R.string.py_checkbox_unchecked, Toast.LENGTH_LONG).show();
                    return;
                }
                Methods.setUserModel(null);
                App.getInstance().setSignInType(0);
                subscribeOrLogin();
                break;
            case R.id.forget_password_textView:
                Methods.setUserModel(null);
                App.getInstance().setSignInType(1);
                ((GridViewActivity) getActivity()).openForgetPassword();
        }
    }

    /**
     * Without READ_PHONE_STATE the permission request goes to the host activity with its request
     * code, and this method does nothing more; otherwise it goes straight to checkDevices.
     */
    public void askPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, GridViewActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            checkDevices();
        }
    }

    /**
     * Only runs loginClicked; no device data is read or sent from here.
     */
    public void checkDevices() {

        loginClicked();

    }

    /**
     * Reading the device id needs READ_PHONE_STATE, which askPermission requests; the server call
     * sends the UDID, the fixed type "mobile", that id and Build.MODEL, and both outcomes are only
     * logged.
     */
    public void callCheckDevices(String UDID) {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint({"MissingPermission", "HardwareIds"})
        String deviceId = telephonyManager.getDeviceId();
        CheckDevices checkDevices = new CheckDevices(UDID, "mobile", deviceId, Build.MODEL);
        ApiService.checkDevices(UDID, "mobile", deviceId, Build.MODEL, new DataCallback<Void>() {
            @Override
            public void success(@Nullable Void data) {
                Log.d("", "");
            }

            @Override
            public void failure(Throwable t) {
                Log.d("", "");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; getActivity() is still
        // attached during onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wxreceiver);
        // Leaving without closeFragment, e.g. when the activity is destroyed, stops the countdown too.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard when any of the three inputs loses focus; HIDE_NOT_ALWAYS leaves it
        // shown if the user opened it explicitly.
        if (!hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
