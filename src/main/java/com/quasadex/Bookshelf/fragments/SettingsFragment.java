/*
 * Builds and runs the settings screen inside GridViewActivity: profile and password forms, a
 * school-code field, WeChat bind and unbind, links to help pages, and an embedded reports web
 * page. onCreateView reads the locally stored user once into userModel, and when that is null it
 * hides the account controls and leaves only the links. Server work goes through ApiService
 * callbacks, and a successful call that returns a user writes it back with
 * SharedPrefs.saveLocalUser. Binding happens in two steps: loginByWechat sends an auth request
 * through the SDK instance made in onCreate, and later wxreceiver gets the profile by local
 * broadcast and sends it to the server. The activity's web-view-open flag is shared state: it is
 * set when the report page finishes loading and cleared when the page or the fragment closes.
 */
package com.quasadex.Bookshelf.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.BindMobile;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.Network;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Support-library fragment that removes itself through closeFragment; it casts getActivity() to
 * GridViewActivity throughout, so that activity has to host it.
 */
public class SettingsFragment extends Fragment {

    private TextView titleTextView;
    private EditText nameEditText, emailEditText;
    private EditText cityEditText, provinceEditText, addressEditText, phoneEditText;
    private EditText oldPasswordEditText, newPasswordEditText, couponEditText;

    private Button saveButtonPassword, saveButtonProfile, renewalButton, btResetPsw;
    private ProgressBar progressBar;
    /**
     * The user read from SharedPrefs when the view is created; null means nobody is signed in and
     * decides which controls are shown. getNewData writes form values into this same object before
     * saveButtonProfileClicked sends it.
     */
    private UserModel userModel;
    private TextView switchLanguageTextView, supportPageTextView, howItWorksTextView, privacyPolicyTextView;
    private TextView termsAndConditionsTextView, reportTextView;
    /**
     * Used to pick the offline message when a WX bind or login call fails.
     */
    private Network network;
    private RelativeLayout reportRelativeLayout;

    /**
     * Separator next to the report row; onResume shows or hides it along with that row.
     */
    private ImageView lineImageView;

    /**
     * Hosts the report page; it gets the Native bridge at setup and, once loaded, the shared user
     * through evaluateJavascript.
     */
    private WebView webView;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; JavaScriptInterface uses it to leave the bridge thread.
     */
    final Handler myHandler = new Handler();
    /**
     * Its label and click listener are switched together between bind and unbind, here at setup
     * and again after a successful unbind.
     */
    Button btBindWx;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Decides below whether the account buttons get listeners or are hidden.
        userModel = SharedPrefs.getLocalUser();

        titleTextView = (TextView) view.findViewById(R.id.title_text_view);

        final RelativeLayout howItWorksRelativeLayout = (RelativeLayout) view.findViewById(R.id.how_it_works_relative_layout);
        RelativeLayout privacyPolicyRelativeLayout = (RelativeLayout) view.findViewById(R.id.privacy_policy_relative_layout);
        RelativeLayout supportPageRelativeLayout = (RelativeLayout) view.findViewById(R.id.support_page_relative_layout);
        RelativeLayout termsAndConditionsRelativeLayout = (RelativeLayout) view.findViewById(R.id.terms_and_conditions_relative_layout);
        reportRelativeLayout = (RelativeLayout) view.findViewById(R.id.report_relative_layout);
        lineImageView = (ImageView) view.findViewById(R.id.blue_separator_image_view_6);

        RelativeLayout privacyAndSupportRelativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_privacy_and_support);

        network = new Network(getActivity());
        webView = (WebView) view.findViewById(R.id.web_view);

        // Exposed to page scripts as window.Native; on API 17 and above only methods annotated
        // @JavascriptInterface can be reached from the page.
        JavaScriptInterface jsi = new JavaScriptInterface(getActivity());
        webView.getSettings().setLightTouchEnabled(true);
        // JavaScript has to be on for both the bridge and the setSharedUser call made after
        // loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsi, "Native");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaches 100 when the page has loaded. The activity flag limits the user
                // push to the first such event while the page is open, because it is set to true
                // right before the script runs.
                if (newProgress == 100) {
                    if (!((GridViewActivity) getActivity()).isWebViewOpen()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // evaluateJavascript exists only from API 19. Below that the flag is not
                        // set and no user data is sent, though the spinner is still hidden.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ((GridViewActivity) getActivity()).setWebViewOpen(true);
                            UserModel user = SharedPrefs.getLocalUser();
                            ChildModel child = SharedPrefs.getLocalChild();
                            // With no stored child or no stored user there is nothing to send, and
                            // the page just shows as loaded.
                            if (child != null && user != null) {
                                // Builds a JSON object literal by concatenation. Only the name
                                // goes through JSONObject.quote, which adds the quotes and escapes
                                // characters such as quotes and backslashes; the other values are
                                // placed inside quotes as they are. For a child Ann with id 7 and
                                // 120 points and a jwt of abc, the text is
                                // {"avatar":"data:image/png;base64,…","name":"Ann","childId":"7","level":"120","jwt":"abc"}.
                                String json = "{\"avatar\":\"" + getBaseImageString() + "\",\"name\":" + JSONObject.quote(child.getName()) + ",\"childId\":\"" + child.getId() + "\",\"level\":\"" + child.getPoints() +
                                        "\",\"jwt\":\"" + user.getJwt() + "\"}";

                                // The literal is pasted in as script source, so setSharedUser gets
                                // a JS object rather than a string.
                                webView.evaluateJavascript("window.reportings.setSharedUser(" + json + ");",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                // The background colour is set only after the script
                                                // has run, inside its result callback.
                                                webView.setBackgroundColor(getResources().getColor(R.color.quasadex_blue));
                                            }
                                        });
                            }
                        }

                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hides the spinner when loading fails so it does not stay on screen; the platform
                // calls this overload on API 23 and above.
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });


        saveButtonPassword = (Button) view.findViewById(R.id.save_button_password);
        saveButtonProfile = (Button) view.findViewById(R.id.save_button_profile);

        nameEditText = (EditText) view.findViewById(R.id.name_edit_text);
        emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        provinceEditText = (EditText) view.findViewById(R.id.province_edit_text);
        cityEditText = (EditText) view.findViewById(R.id.city_edit_text);
        addressEditText = (EditText) view.findViewById(R.id.address_edit_text);
        phoneEditText = (EditText) view.findViewById(R.id.phone_edit_text);
        couponEditText = (EditText) view.findViewById(R.id.coupon_edit_text);
        renewalButton = (Button)  view.findViewById(R.id.renewal_button);
        btBindWx = (Button)  view.findViewById(R.id.bind_Wx);
        btResetPsw = (Button)  view.findViewById(R.id.bt_reset_psw);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        oldPasswordEditText = (EditText) view.findViewById(R.id.old_password_edit_text);
        newPasswordEditText = (EditText) view.findViewById(R.id.new_password_edit_text);

        ImageView backImageView = (ImageView) view.findViewById(R.id.back_button);



        // Press feedback: returning true on ACTION_DOWN is what makes the view receive the later
        // UP or CANCEL event of the same gesture.
        backImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) v).invalidate();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        ((ImageView) v).invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        ((ImageView) v).invalidate();
                        // Closing happens only on UP; a cancelled gesture restores the look
                        // without closing.
                        closeFragment();
                        return true;
                }
                return false;
            }
        });

        // A signed-in user gets working account buttons; otherwise the else branch hides them.
        if (userModel != null) {

            // Same press pattern as the back button, but it swaps background drawables instead of
            // tinting.
            saveButtonPassword.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:

                            ((Button) v).setBackgroundResource(R.drawable.button_blue_clicked);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            ((Button) v).setBackgroundResource(R.drawable.login_button_new);
                            return true;
                        case MotionEvent.ACTION_UP:
                            ((Button) v).setBackgroundResource(R.drawable.login_button_new);
                            hideKeyboard();
                            saveButtonPasswordClicked();
                            return true;
                    }
                    return false;
                }
            });

            saveButtonProfile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:

                            ((Button) v).setBackgroundResource(R.drawable.button_blue_clicked);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            ((Button) v).setBackgroundResource(R.drawable.login_button_new);
                            return true;
                        case MotionEvent.ACTION_UP:
                            ((Button) v).setBackgroundResource(R.drawable.login_button_new);
                            saveButtonProfileClicked();
                            return true;
                    }

                    return false;
                }
            });
            // isBindWX comes from a fresh SharedPrefs read: 0 offers binding, 1 offers unbinding,
            // and any other value leaves the button with its layout text and no click listener.
            if (SharedPrefs.getLocalUser().getIsBindWX() == 0) {
                btBindWx.setText(R.string.bind_wx);
                btBindWx.setOnClickListener(v -> bindWx());
            } else if (SharedPrefs.getLocalUser().getIsBindWX() == 1) {
                btBindWx.setText(R.string.binded_wx);
                btBindWx.setOnClickListener(v -> unBindWx());
            }

            //在线修改密码
            btResetPsw.setOnClickListener(v -> resetPsw());
            // the shelf opens the QR scanner once the camera is allowed
            view.findViewById(R.id.scan_button).setOnClickListener(v -> ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA}, GridViewActivity.MY_PERMISSIONS_REQUEST_CAMERA));

            // Name, city and province stay hidden even for a signed-in user. onResume still fills
            // them from the stored user, so getNewData copies those values back.
            nameEditText.setVisibility(View.GONE);
            cityEditText.setVisibility(View.GONE);
            provinceEditText.setVisibility(View.GONE);

        } else {
            // No user: the forms, the coupon field and the renewal, scan, bind and reset buttons
            // are all hidden.
            saveButtonPassword.setVisibility(View.GONE);
            saveButtonProfile.setVisibility(View.GONE);
            nameEditText.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);
            provinceEditText.setVisibility(View.GONE);
            cityEditText.setVisibility(View.GONE);

            oldPasswordEditText.setVisibility(View.GONE);
            newPasswordEditText.setVisibility(View.GONE);

            addressEditText.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
            couponEditText.setVisibility(View.GONE);


            renewalButton.setVisibility(View.GONE);
            view.findViewById(R.id.scan_button).setVisibility(View.GONE);
            btBindWx.setVisibility(View.GONE);
            btResetPsw.setVisibility(View.GONE);

            // With the account block gone, the privacy and support group is anchored directly
            // below linear_layout_images so it moves up under it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.linear_layout_images);

            privacyAndSupportRelativeLayout.setLayoutParams(params);

        }

        // The four link rows share one pattern: a white background while pressed, transparent
        // after, and on UP the matching open method of GridViewActivity.
        supportPageRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        ((RelativeLayout) v).setBackgroundResource(R.drawable.white_background);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        ((GridViewActivity) getActivity()).openSupport();

                        return true;
                }
                return false;
            }
        });

        termsAndConditionsRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        ((RelativeLayout) v).setBackgroundResource(R.drawable.white_background);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        ((GridViewActivity) getActivity()).openTermsAndConditions();

                        return true;
                }
                return false;
            }
        });

        privacyPolicyRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        ((RelativeLayout) v).setBackgroundResource(R.drawable.white_background);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        ((GridViewActivity) getActivity()).openPrivacyPolicy();

                        return true;
                }
                return false;
            }
        });

        howItWorksRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        ((RelativeLayout) v).setBackgroundResource(R.drawable.white_background);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        ((GridViewActivity) getActivity()).openViewTutorial();

                        return true;
                }
                return false;
            }
        });

        // On UP the report row shows the web view and spinner before loading. The spinner is
        // hidden by onProgressChanged at 100 or by onReceivedError.
        reportRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        ((RelativeLayout) v).setBackgroundResource(R.drawable.white_background);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((RelativeLayout) v).setBackgroundResource(R.drawable.transparent);
                        setWebViewVisibility(true);
                        progressBar.setVisibility(View.VISIBLE);
                        // Each tap loads the page again; whether the user is pushed again depends
                        // on the activity flag having been cleared since the last time it was
                        // opened.
                        webView.loadUrl("https://dev.reports.example:8089/");

                        return true;
                }
                return false;
            }
        });

        ImageView changeLanguageImageView = (ImageView) view.findViewById(R.id.button_change_language);
        // The language icon swaps its image between the pressed and normal drawables instead of
        // swapping a background.
        changeLanguageImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        ((ImageView) v).setImageResource(R.drawable.icon_language_positive);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.icon_language);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).setImageResource(R.drawable.icon_language);
                        ((GridViewActivity) getActivity()).openChooseLanguage();

                        return true;
                }
                return false;
            }
        });

        switchLanguageTextView = (TextView) view.findViewById(R.id.switch_language_text_view);
        supportPageTextView = (TextView) view.findViewById(R.id.support_page_text_view);
        howItWorksTextView = (TextView) view.findViewById(R.id.how_it_works_text_view);
        privacyPolicyTextView = (TextView) view.findViewById(R.id.privacy_policy_text_view);
        termsAndConditionsTextView = (TextView) view.findViewById(R.id.terms_and_conditions_text_view);
        reportTextView = (TextView) view.findViewById(R.id.report_text_view);

        // The renewal button submits the school code: red press drawables, then on UP it hides the
        // keyboard and calls couponClick, the same as the Done key in the coupon field.
        if (renewalButton != null) {
            renewalButton.setTypeface(Methods.getTypeface(getActivity()));
            renewalButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            ((Button) v).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                            return true;
                        case MotionEvent.ACTION_UP:
                            ((Button) v).setBackgroundResource(R.drawable.rounded_red_button);
                            hideKeyboard();
                            couponClick();
                            return true;
                    }
                    return false;
                }
            });
        }
        // These run last because each one uses many of the view fields looked up above.
        onTextListener();
        setTypeface();
        setTextSize();

        return view;
    }

    /**
     * Clears the user held by Methods, sets the app sign-in type to 1, and hands off to
     * subscribeOrLogin(false, true) on the activity. The user stored in SharedPrefs is not changed
     * here.
     */
    private void resetPsw() {
        Methods.setUserModel(null);
        App.getInstance().setSignInType(1);
        ((GridViewActivity) getActivity()).subscribeOrLogin(false,true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so api exists before any bind click can call
        // loginByWechat. The receiver registered below is released in onDestroy, which ties the
        // pair to the fragment's lifetime.
        regToWx();

        IntentFilter intentFilter = new IntentFilter();
        // Registered only with LocalBroadcastManager, so the login result has to be sent through
        // that manager with this action to reach wxreceiver.
        intentFilter.addAction("com.teltano.LOGIN_BROADCAST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wxreceiver, intentFilter);
    }

    /**
     * Starts only the SDK auth step; the server bind happens later, when wxreceiver gets the
     * profile.
     */
    final void bindWx() {
        loginByWechat();
    }

    private void unBindWx() {
        // Unbinds by the member id of the stored user.
        String memberId = SharedPrefs.getLocalUser().getId();
        ApiService.unBindWx(memberId, new DataCallback<BindMobile>() {
            @Override
            public void success(@Nullable BindMobile data) {
                // Code 200 marks the stored user unbound, saves it, and turns the button back into
                // a bind button without rebuilding the view. Any other code shows the server's
                // message.
                if (data.getCode() == 200) {
                    UserModel userModel = SharedPrefs.getLocalUser();
                    userModel.setIsBindWX(0);
                    SharedPrefs.saveLocalUser(userModel);
                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                    btBindWx.setText(R.string.bind_wx);
                    btBindWx.setOnClickListener(v -> bindWx());
                } else {
                    Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loginByWechat() {
        // Needs the client app installed; without it a fixed toast is shown and no request is
        // sent.
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The scope and the state string go out with the request exactly as given.
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_ligin";
            api.sendReq(req);
        } else {
            Toast.makeText(getActivity(), "未安装微信客户端", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Set in onCreate by regToWx; loginByWechat relies on it already being set.
     */
    private IWXAPI api;

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(App.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Takes the profile from the login broadcast and runs two calls in order: bindWx with the
     * member id and profile, then, only when that returns code 200, wxLogin with the same profile.
     * Extras missing from the intent end up as null map values.
     */
    private BroadcastReceiver wxreceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String wxopenid = intent.getStringExtra("openID");
            final String nickname = intent.getStringExtra("nickname");
            final String headimgurl = intent.getStringExtra("headimgurl");
            final String sex = intent.getStringExtra("sex");
            final String unionid = intent.getStringExtra("unionid");
            final String province = intent.getStringExtra("province");
            final String city = intent.getStringExtra("city");
            final String country = intent.getStringExtra("country");

            Map<String, String> map = new HashMap<>();
            // Ties the profile to the member id of the stored user.
            map.put("memberid", SharedPrefs.getLocalUser().getId());
            map.put("openid", wxopenid);
            map.put("unionid", unionid);
            map.put("nickName", nickname);
            map.put("gender", sex);
            map.put("avatarUrl", headimgurl);
            map.put("country", country);
            map.put("province", province);
            map.put("city", city);
            ApiService.bindWx(map, new DataCallback<BindMobile>() {

                @Override
                public void success(@Nullable BindMobile data) {
                    if (data.getCode() == 200) {
                        // Second map for wxLogin: the same entries as the outer map, minus
                        // memberid.
                        Map<String, String> map = new HashMap<>();
                        map.put("openid", wxopenid);
                        map.put("unionid", unionid);
                        map.put("nickName", nickname);
                        map.put("gender", sex);
                        map.put("avatarUrl", headimgurl);
                        map.put("country", country);
                        map.put("province", province);
                        map.put("city", city);
                        ApiService.wxLogin(map, false, new DataCallback<UserModel>() {
                            @Override
                            public void success(@Nullable UserModel userModel) {
                                // The returned user replaces the stored one after two changes:
                                // couponValid set to false and username copied from mobile, the
                                // same as couponClick does with its result.
                                userModel.setCouponValid(false);
                                userModel.setUsername(userModel.getMobile());
                                SharedPrefs.saveLocalUser(userModel);
                                Toast.makeText(getActivity(), R.string.bind_wx_success, Toast.LENGTH_LONG).show();
                                // commit() inside closeFragment runs later, so the fragment is
                                // still attached and getActivity() on the next lines still returns
                                // the activity.
                                closeFragment();
                                // A normal Context broadcast, not a LocalBroadcastManager one, so
                                // only receivers registered on a Context get it.
                                Intent broadcastIntent = new Intent("login.fragment.closed");
                                getActivity().sendBroadcast(broadcastIntent);
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                Log.d("fail", "failure: " + throwable.getMessage() + throwable.getCause());
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                // Choosing the message: it starts as invalid_login, an IOException
                                // changes it to system_error, and having no network overrides
                                // both. An IOException while offline, for example, shows offline.
                                String message = getString(R.string.invalid_login);

                                if (throwable instanceof IOException) {
                                    message = getString(R.string.system_error);
                                }

                                if (!network.isNetworkAvailable()) {
                                    message = getResources().getString(R.string.offline);
                                }

                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), R.string.bind_wx_error, Toast.LENGTH_LONG).show();
                    }
                }

                // The same message choice when the bind call itself fails, before any login is
                // tried.
                @Override
                public void failure(Throwable throwable) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    String message = getString(R.string.invalid_login);

                    if (throwable instanceof IOException) {
                        message = getString(R.string.system_error);
                    }

                    if (!network.isNetworkAvailable()) {
                        message = getResources().getString(R.string.offline);
                    }

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });

        }
    };

    public void saveButtonPasswordClicked() {
        // The spinner is shown here and hidden again at the end of this method, whichever branch
        // ran, not inside the callback.
        progressBar.setVisibility(View.VISIBLE);

        // Both password fields are required; if either is empty a toast is shown and no request is
        // sent.
        if (oldPasswordEditText.getText().toString().isEmpty() || newPasswordEditText.getText().toString().isEmpty()) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.old_password_new_password_required), Toast.LENGTH_SHORT).show();

        } else {
            // The request is keyed by the mobile number of the stored user.
            final UserModel userModel = SharedPrefs.getLocalUser();
            ApiService.updatePsw(userModel.getMobile(), oldPasswordEditText.getText().toString(),
                    newPasswordEditText.getText().toString(), new DataCallback<BindMobile>() {
                        @Override
                        public void success(@Nullable BindMobile data) {
                            if (data.getCode() == 200) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.success), Toast.LENGTH_SHORT)
                                        .show();
                                // On success the stored user keeps the new password, read from the
                                // field at the moment the callback runs.
                                userModel.setPassword(newPasswordEditText.getText().toString());
                                SharedPrefs.saveLocalUser(userModel);
                            } else
                                Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                        }

                        @Override
                        public void failure(Throwable error) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void saveButtonProfileClicked() {
        // Sends the fragment's userModel after getNewData has copied the form into it; both
        // callbacks hide the spinner.
        progressBar.setVisibility(View.VISIBLE);

        if (getNewData()) {
            ApiService.updateUser(userModel, new DataCallback<UserModel>() {
                @Override
                public void success(@Nullable UserModel data) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void failure(Throwable error) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), getResources().getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Adds watchers that switch each field's background by emptiness on every change. Profile
     * fields use settings_negative and settings_positive; the coupon and password fields use
     * passive and active.
     */
    public void onTextListener() {

        nameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reads the field rather than s; both hold the same text at this point.
                if (nameEditText.getText().toString().isEmpty()) {
                    nameEditText.setBackgroundResource(R.drawable.text_field_settings_negative);
                } else {
                    nameEditText.setBackgroundResource(R.drawable.text_field_settings_positive);
                }
            }
        });

        cityEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (cityEditText.getText().toString().isEmpty()) {
                    cityEditText.setBackgroundResource(R.drawable.text_field_settings_negative);

                } else {
                    cityEditText.setBackgroundResource(R.drawable.text_field_settings_positive);

                }
            }
        });

        provinceEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (provinceEditText.getText().toString().isEmpty()) {
                    provinceEditText.setBackgroundResource(R.drawable.text_field_settings_negative);

                } else {
                    provinceEditText.setBackgroundResource(R.drawable.text_field_settings_positive);

                }
            }
        });

        addressEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (addressEditText.getText().toString().isEmpty()) {
                    addressEditText.setBackgroundResource(R.drawable.text_field_settings_negative);

                } else {
                    addressEditText.setBackgroundResource(R.drawable.text_field_settings_positive);

                }
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (phoneEditText.getText().toString().isEmpty()) {
                    phoneEditText.setBackgroundResource(R.drawable.text_field_settings_negative);

                } else {
                    phoneEditText.setBackgroundResource(R.drawable.text_field_settings_positive);

                }
            }
        });

        couponEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (couponEditText.getText().toString().isEmpty()) {
                    couponEditText.setBackgroundResource(R.drawable.text_field_passive);

                } else {
                    couponEditText.setBackgroundResource(R.drawable.text_field_active);

                }
            }
        });
        // With the Done action set, the soft keyboard button reports IME_ACTION_DONE, which the
        // second test matches before event is read.
        couponEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        couponEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search or done action, or a pressed enter key, submits the code
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    hideKeyboard();
                    couponClick();
                    return true;
                }
                return false;
            }
        });

        oldPasswordEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (oldPasswordEditText.getText().toString().isEmpty()) {
                    oldPasswordEditText.setBackgroundResource(R.drawable.text_field_passive);

                } else {
                    oldPasswordEditText.setBackgroundResource(R.drawable.text_field_active);

                }
            }
        });

        newPasswordEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (newPasswordEditText.getText().toString().isEmpty()) {
                    newPasswordEditText.setBackgroundResource(R.drawable.text_field_passive);

                } else {
                    newPasswordEditText.setBackgroundResource(R.drawable.text_field_active);

                }
            }
        });

    }

    /**
     * Copies each non-empty field into userModel and keeps the current value when a field is
     * empty. With city blank and address "5 Main St", only the address changes.
     */
    public boolean getNewData() {


        if (!nameEditText.getText().toString().isEmpty()) {
            userModel.setFirstname(nameEditText.getText().toString());

        }

        if (!cityEditText.getText().toString().isEmpty()) {
            userModel.setCity(cityEditText.getText().toString());

        }

        if (!provinceEditText.getText().toString().isEmpty()) {
            userModel.setProvince(provinceEditText.getText().toString());

        }

        if (!addressEditText.getText().toString().isEmpty()) {
            userModel.setAddress(addressEditText.getText().toString());

        }


        if (!phoneEditText.getText().toString().isEmpty()) {
            // The phone text has to be a decimal number that fits in a long; anything else makes
            // parseLong throw NumberFormatException, which this method does not catch.
            userModel.setPhoneNumber(Long.parseLong(phoneEditText.getText().toString()));

        }

        return true;
    }

    public void closeFragment() {
        // Only runs while attached, since every step below needs getActivity().
        if (isAdded()) {
            hideKeyboard();
            setWebViewVisibility(false);
            ((GridViewActivity) getActivity()).setWebViewOpen(false);

            // Each field's text and focus listener are cleared before the fragment is removed.
            nameEditText.setText("");
            nameEditText.setOnFocusChangeListener(null);
            emailEditText.setText("");
            emailEditText.setOnFocusChangeListener(null);

            cityEditText.setText("");
            cityEditText.setOnFocusChangeListener(null);

            provinceEditText.setText("");
            provinceEditText.setOnFocusChangeListener(null);

            addressEditText.setText("");
            addressEditText.setOnFocusChangeListener(null);

            couponEditText.setText("");
            couponEditText.setOnFocusChangeListener(null);

            phoneEditText.setText("");
            phoneEditText.setOnFocusChangeListener(null);

            oldPasswordEditText.setText("");
            oldPasswordEditText.setOnFocusChangeListener(null);

            newPasswordEditText.setText("");
            newPasswordEditText.setOnFocusChangeListener(null);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Fills all four animation slots; removing the fragment plays the exit animation.
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();

        }
    }

    @Override
    public void onResume() {
        // Marks the settings icon active; onPause clears it, so the two stay paired.
        super.onResume();
        ((GridViewActivity) getActivity()).setSettingsImageViewActive(true);

        if (userModel != null) {
            // The email field shows the username.
            emailEditText.setText(userModel.getUsername());

            // These checks call equals on the getters' results, so they expect non-null strings.
            // An empty value shows the hint instead of text.
            if (userModel.getFirstname().equals("")) {
                nameEditText.setHint(getResources().getString(R.string.enter_name));
            } else {
                nameEditText.setText(userModel.getFirstname());
            }


            if (userModel.getProvince().equals("")) {
                provinceEditText.setHint(getResources().getString(R.string.enter_province));

            } else {
                provinceEditText.setText(userModel.getProvince());

            }

            if (userModel.getCity().equals("")) {
                cityEditText.setHint(getResources().getString(R.string.enter_city));

            } else {
                cityEditText.setText(userModel.getCity());

            }


            if (userModel.getAddress().equals("")) {
                addressEditText.setHint(getResources().getString(R.string.enter_address));

            } else {
                addressEditText.setText(userModel.getAddress());

            }

            // A phone number of 0 means none is set, so the hint is shown.
            if (userModel.getPhoneNumber() == 0) {
                phoneEditText.setHint(getResources().getString(R.string.enter_phone));

            } else {
                phoneEditText.setText(String.valueOf(userModel.getPhoneNumber()));

            }


            couponEditText.setHint(getResources().getString(R.string.enter_school_code));
        }


        // Report row: no user makes it INVISIBLE, which keeps its space; a user with no child
        // makes row and separator GONE, which collapses them; with a child the row is INVISIBLE
        // and the separator VISIBLE.
        if (userModel == null) {
            reportRelativeLayout.setVisibility(View.INVISIBLE);
            lineImageView.setVisibility(View.INVISIBLE);

        } else if (SharedPrefs.getLocalChild() == null) {
            reportRelativeLayout.setVisibility(View.GONE);
            lineImageView.setVisibility(View.GONE);
        } else {
            reportRelativeLayout.setVisibility(View.INVISIBLE);
            lineImageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        // Clears the active settings icon that onResume set.
        super.onPause();
        ((GridViewActivity) getActivity()).setSettingsImageViewActive(false);
    }

    public void setTypeface() {
        // Every label, button and field gets the typeface from Methods.getTypeface, fetched once
        // per view.
        titleTextView.setTypeface(Methods.getTypeface(getActivity()));
        switchLanguageTextView.setTypeface(Methods.getTypeface(getActivity()));
        supportPageTextView.setTypeface(Methods.getTypeface(getActivity()));
        howItWorksTextView.setTypeface(Methods.getTypeface(getActivity()));
        privacyPolicyTextView.setTypeface(Methods.getTypeface(getActivity()));
        termsAndConditionsTextView.setTypeface(Methods.getTypeface(getActivity()));
        reportTextView.setTypeface(Methods.getTypeface(getActivity()));
        saveButtonPassword.setTypeface(Methods.getTypeface(getActivity()));
        saveButtonProfile.setTypeface(Methods.getTypeface(getActivity()));
        renewalButton.setTypeface(Methods.getTypeface(getActivity()));
        btBindWx.setTypeface(Methods.getTypeface(getActivity()));
        btResetPsw.setTypeface(Methods.getTypeface(getActivity()));

        emailEditText.setTypeface(Methods.getTypeface(getActivity()));
        nameEditText.setTypeface(Methods.getTypeface(getActivity()));
        cityEditText.setTypeface(Methods.getTypeface(getActivity()));
        provinceEditText.setTypeface(Methods.getTypeface(getActivity()));
        addressEditText.setTypeface(Methods.getTypeface(getActivity()));
        phoneEditText.setTypeface(Methods.getTypeface(getActivity()));
        couponEditText.setTypeface(Methods.getTypeface(getActivity()));
        oldPasswordEditText.setTypeface(Methods.getTypeface(getActivity()));
        newPasswordEditText.setTypeface(Methods.getTypeface(getActivity()));

    }

    public void setTextSize() {
        // Sizes are raw pixels: the base size times the activity ratio, cut to an int. A ratio of
        // 1.5 gives 36 for the title and 21 for the language label; a ratio of 1.25 turns 14 into
        // 17.
        int textSize = (int) (24.0 * ((GridViewActivity) getActivity()).getRatio());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textSize = (int) (14.0 * ((GridViewActivity) getActivity()).getRatio());
        switchLanguageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // This size, from a base of 18, is shared by the link rows, the buttons and every field.
        textSize = (int) (18.0 * ((GridViewActivity) getActivity()).getRatio());
        supportPageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        howItWorksTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        privacyPolicyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        termsAndConditionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        reportTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        saveButtonPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        saveButtonProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        renewalButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btBindWx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btResetPsw.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cityEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        provinceEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addressEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        couponEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        oldPasswordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        newPasswordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    /**
     * Gives the PNG data URI used as the avatar value in the shared-user JSON.
     */
    public String getBaseImageString() {
        Bitmap image = getAvatarBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // PNG is lossless, so compress ignores the quality of 100.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT breaks its output into lines; removing the newlines keeps the value on
        // one line inside the JSON string built in onProgressChanged.
        String baseImageString = Base64.encodeToString(byteArray, Base64.DEFAULT).replace("\n", "");
        return "data:image/png;base64," + baseImageString;
    }

    public Bitmap getAvatarBitmap() {
        // Decodes the same drawable on every call; nothing is cached.
        return BitmapFactory.decodeResource(getResources(), R.drawable.monster_negative);
    }

    /**
     * Only hiding clears the activity flag; showing leaves setting it to onProgressChanged.
     */
    public void setWebViewVisibility(boolean visible) {
        if (visible) {
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
            ((GridViewActivity) getActivity()).setWebViewOpen(false);

        }
    }

    public void hideKeyboard() {
        // Needs a focused view for its window token; with nothing focused the keyboard is left as
        // it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The code is trimmed first, so a code of only spaces counts as empty and ends with a toast
     * and no request.
     */
    public void couponClick() {
        String code = couponEditText.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), R.string.active_code_null, Toast.LENGTH_SHORT).show();
            return;
        }

        UserModel user = SharedPrefs.getLocalUser();

        // Keyed by the stored user's mobile number, so a stored user is expected to exist.
        ApiService.activeCode(user.getMobile(), code, new DataCallback<UserModel>() {
            @Override
            public void success(@Nullable UserModel data) {
                // This response's code is compared as the string "200", unlike the int code of
                // BindMobile. On success the returned user gets couponValid false and username
                // from mobile before it is saved.
                if (data.getCode().equals("200")) {
                    //激活成功
                    data.setCouponValid(false);
                    data.setUsername(data.getMobile());
                    SharedPrefs.saveLocalUser(data);
                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_LONG).show();
                    // Closes and then broadcasts, as the WX login path does; the removal runs
                    // later, so getActivity() is still set.
                    closeFragment();
                    Intent intent = new Intent("login.fragment.closed");
                    getActivity().sendBroadcast(intent);
                } else {
                    Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Throwable throwable) {
                throwable.printStackTrace();
                // The fragment may already be detached when the callback runs, and then the toast
                // is skipped.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.active_code_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Suppresses lint's API-level warnings for the class; the page reaches it as the Native
     * object.
     */
    @SuppressLint("NewApi")
    public class JavaScriptInterface {

        /**
         * The activity passed in at view creation, used as the context for the toast.
         */
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * The page calls Native.getBook. It parses bookId as an int, so text that is not an
         * integer throws NumberFormatException, then looks the book up in the local database on
         * the bridge thread and shows its title.
         */
        @JavascriptInterface
        public String getBook(final String bookId, String userJwt) {
            // The page calls in on its own thread, which has no looper: the toast goes to the main thread.
            final GridItem gridItem = App.getInstance().getDb().userDao().findBook(Integer.parseInt(bookId));
            myHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext,gridItem.getTitle(),Toast.LENGTH_SHORT).show();
                }
            });
            // The page gets back an empty string; the result is the toast alone.
            return "";
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, so it stops getting login broadcasts once
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wxreceiver);
    }
}
