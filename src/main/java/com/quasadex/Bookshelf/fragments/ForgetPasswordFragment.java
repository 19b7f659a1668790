/*
 * Runs the password-recovery screen, where the user picks email or phone with two tab labels and
 * then presses the login button. In email mode, the login button sends the address to
 * ApiService.forgotPassword. In phone mode, it joins the country code to the digits and opens a
 * CorrectEmailDialog to confirm the number. requstVerify sends a verification request for that
 * number and, on success, asks GridViewActivity to open the security-code screen. Which mode is
 * active is never stored; loginClicked reads it from whether emailField is visible. closeFragment
 * empties both fields and removes the fragment.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.RequestVerify;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.Locale;

/**
 * Serves as the touch listener for the login button and as a click listener for views whose ids
 * are forget_password_textView or sign_up_text_view.
 */
public class ForgetPasswordFragment extends Fragment implements View.OnTouchListener, View.OnClickListener{

    /**
     * The visibility of emailField doubles as the mode flag: the tab listeners toggle it, and
     * loginClicked branches on it.
     */
    private EditText emailField, phoneEditText;
    /**
     * Supplies the country calling code digits, which get a "+" prefix before use.
     */
    private CountryCodePicker ccp;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_forget_password, container,false);

        progressBar = view.findViewById(R.id.progress_bar);
        emailField = view.findViewById(R.id.email);
        phoneEditText = view.findViewById(R.id.phone_edit_text);

        Button loginButton = view.findViewById(R.id.login_button);
        // A touch listener is used instead of a click listener so the button background can be
        // swapped while it is held; loginClicked runs on release.
        loginButton.setOnTouchListener(this);

        ccp = view.findViewById(R.id.ccp);

        TextView signUpTextView = view.findViewById(R.id.register_option_text_view);
        TextView emailTextView = view.findViewById(R.id.email_text_view);
        TextView phoneTextView = view.findViewById(R.id.phone_text_view);
        LinearLayout linearLayoutPhone = view.findViewById(R.id.linear_layout_phone);

        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                phoneTextView.setBackgroundResource(R.drawable.transparent);
                // INVISIBLE rather than GONE keeps the hidden row's space, so the layout does not
                // jump when switching tabs.
                linearLayoutPhone.setVisibility(View.INVISIBLE);
                emailField.setVisibility(View.VISIBLE);
            }
        });

        phoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailTextView.setBackgroundResource(R.drawable.transparent);
                phoneTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                linearLayoutPhone.setVisibility(View.VISIBLE);
                emailField.setVisibility(View.INVISIBLE);
            }
        });

        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView v = (ImageView) view;
                        // 0x77000000 is ARGB semi-transparent black, so the icon darkens while
                        // pressed.
                        v.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        // Returning true on ACTION_DOWN is what makes this listener receive the
                        // later ACTION_UP that closes the screen.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView v = (ImageView) view;
                        v.getDrawable().clearColorFilter();
                        v.invalidate();
                        closeFragment();
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL:{
                        ImageView v = (ImageView) view;
                        v.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        return true;
                    }
                }
                // Other actions, such as ACTION_MOVE, are not consumed.
                return false;
            }
        });

        emailField.setTypeface(Methods.getTypeface(getActivity()));
        phoneEditText.setTypeface(Methods.getTypeface(getActivity()));
        loginButton.setTypeface(Methods.getTypeface(getActivity()));
        signUpTextView.setTypeface(Methods.getTypeface(getActivity()));
        emailTextView.setTypeface(Methods.getTypeface(getActivity()));
        phoneTextView.setTypeface(Methods.getTypeface(getActivity()));


        // Sizes scale with the activity's ratio and the int cast truncates: with a ratio of 1.5,
        // the email field gets 27 px.
        int textSizeEditTest = (int) (((GridViewActivity)getActivity()).getRatio() * 18);
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeEditTest);
        // When portrait_only is true, the phone field shares the 18-based size. Otherwise it uses
        // 12.5: with a ratio of 1.5 that is 18.75, truncated to 18 px.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeEditTest);
        } else {
            textSizeEditTest = (int) (((GridViewActivity)getActivity()).getRatio() * 12.5);
            phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeEditTest);
        }

        // Button and sign-up text follow the phone field size
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeEditTest);
        signUpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeEditTest);

        // Both tab labels use a factor of 14 in every orientation.
        emailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((GridViewActivity)getActivity()).getRatio() * 14));
        phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((GridViewActivity)getActivity()).getRatio() * 14));

        // getDimension returns the resource already converted to pixels, and the cast drops the
        // fraction.
        ccp.setTextSize((int) getResources().getDimension(R.dimen.descriptionTextView_textSize));

        addTextChangedListener();

        return view;
    }

    /**
     * Only emailField gets a watcher, so only its background switches between the active and
     * passive drawables; the phone field's background never changes here.
     */
    private void addTextChangedListener() {
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check runs on every edit, so clearing the text, including through
                // clearFields, restores the passive background.
                if(!emailField.getText().toString().isEmpty()){
                    emailField.setBackgroundResource(R.drawable.text_field_active);
                }else{
                    emailField.setBackgroundResource(R.drawable.text_field_passive);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Called only from the login button's ACTION_UP. It validates the input for whichever tab is
     * showing and then starts the matching request.
     */
    private void loginClicked(){
        // validate email
        if (emailField.getVisibility() == View.VISIBLE) {
            if (emailField.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
            } else {
                // An address that fails the format check gets the same email_not_exist message as
                // one the server rejects.
                if (Methods.isValidEmail(emailField.getText().toString())) {

                    // The reply is asynchronous. Each callback checks isAdded because getResources
                    // and getActivity cannot be used once the fragment has been removed.
                    ApiService.forgotPassword(emailField.getText().toString(), new DataCallback<Boolean>() {
                        @Override
                        public void success(@Nullable Boolean result) {
                            // email exist
                            if (result != null && isAdded()) {
                                // A null result, or a reply after the screen has gone, shows
                                // nothing. Only true closes the screen.
                                if (result) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.success_check_email), Toast.LENGTH_SHORT).show();
                                    // Only a true result closes the screen. A false result leaves
                                    // it open so the address can be edited.
                                    closeFragment();
                                } else { // email not exist
                                    Toast.makeText(getActivity(), getResources().getString(R.string.email_not_exist), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void failure(Throwable t) {
                            // A network or server failure shows the same email_not_exist message
                            // as an unknown address.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.email_not_exist), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        } else { // validate phone number

            if (phoneEditText.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_phone_number), Toast.LENGTH_SHORT).show();
            } else {
                // The number must be digits only and at least three characters: "12" and "+123"
                // are rejected, while "123" passes.
                if (phoneEditText.getText().toString().matches("[0-9]+") && phoneEditText.getText().toString().length() > 2) {

                    // open confirm dialog

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    // For example, a selected code of 44 and an input of 7700 give "+447700".
                    String countryCode = "+" + ccp.getSelectedCountryCode();
                    String phone = countryCode + phoneEditText.getText().toString();


                    // The dialog receives the title and the full number and is shown with the tag
                    // "fragment_edit_name"; this method sends no request itself.
                    CorrectEmailDialog correctEmailDialog = CorrectEmailDialog.newInstance(getString(R.string.confirm_phone_number_forget), phone);
                    correctEmailDialog.show(fm, "fragment_edit_name");

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.phone_characters), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Public entry that sends the phone verification request, rebuilding the full number from the
     * current field and picker values. The progress bar is hidden on both success and failure.
     */
    public void requstVerify() {
        Bundle mobileBundle = new Bundle();
        mobileBundle.putString("mobile.key", phoneEditText.getText().toString());

        String phone = phoneEditText.getText().toString();

        String countryCode = "+" + ccp.getSelectedCountryCode();
        String mobile = countryCode + phone;

        Locale defaultLocale = Locale.getDefault();

        String language = defaultLocale.getLanguage();
        String requestLocale = "en";
        // getLanguage returns "zh" for every Chinese locale, so both zh-CN and zh-TW send "cn";
        // every other language sends "en".
        if (language.equals("zh"))  {
            requestLocale = "cn";
        }

        ApiService.requestVerify(new RequestVerify(mobile, requestLocale), new DataCallback<Void>() {
            @Override
            public void success(@Nullable Void result) {
                progressBar.setVisibility(View.INVISIBLE);
                Bundle data = new Bundle();
                // The verification screen receives the number with its country code, such as
                // "+447700", and is.register.key set to false.
                data.putString("mobile.key", mobile);
                data.putBoolean("is.register.key", false);
                if (isAdded()) {
                    ((GridViewActivity)getActivity()).openVerifySecurityCode(data);
                }
            }

            @Override
            public void failure(Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                t.printStackTrace();
                if (isAdded()) {
                    // LENGTH_LONG is used because the message comes from the throwable and may be
                    // longer than the fixed strings.
                    Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * The isAdded guard makes a late callback or a second tap after removal do nothing; otherwise
     * getActivity could be null.
     */
    public void closeFragment(){
      if (isAdded()) {
          // Clearing the fields first also runs the email watcher, which resets that field to its
          // passive background.
          clearFields();
          FragmentManager fm = getActivity().getSupportFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();
          // The animations must be set before remove, or the exit animation would not play.
          ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
          ft.remove(this).commit();
      }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passes false and true to the activity's subscribeOrLogin, in that order.
     */
    private void subscribeOrLogin() {
        ( (GridViewActivity)getActivity()).subscribeOrLogin(false, true);
    }

    public void clearFields() {
        emailField.setText("");
        emailField.setOnFocusChangeListener(null);

        phoneEditText.setText("");
        phoneEditText.setOnFocusChangeListener(null);
    }

    /**
     * Handles the skip_button and login_button ids: ACTION_DOWN shows the pressed drawable,
     * ACTION_UP restores it and acts, and ACTION_CANCEL restores it without acting. Down, up and
     * cancel are consumed for any view id.
     */
    @Override
    public boolean onTouch(View currentView, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (currentView.getId()) {
                    case R.id.skip_button:
                        ((Button)currentView).setBackgroundResource(R.drawable.rounded_blue_button_pressed);
                        break;
                    case R.id.login_button:
                        ((Button)currentView).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                }

                return true;
            case MotionEvent.ACTION_UP:
                switch (currentView.getId()) {
                    case R.id.skip_button:
                        ((Button)currentView).setBackgroundResource(R.drawable.rounded_blue_button);
                        closeFragment();
                        break;
                    case R.id.login_button:
                        ((Button)currentView).setBackgroundResource(R.drawable.rounded_red_button);
                        loginClicked();
                        break;
                }
                // Consuming ACTION_UP means the button's own click handling does not run; the
                // action happens only here.
                return true;
            case MotionEvent.ACTION_CANCEL:
                switch (currentView.getId()) {
                    case R.id.skip_button:
                        ((Button)currentView).setBackgroundResource(R.drawable.rounded_blue_button);
                        break;
                    case R.id.login_button:
                        ((Button)currentView).setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                }
                return true;
            // Moves and other actions are left unconsumed.
            default:
                return false;
        }
    }

    /**
     * The forget_password_textView path sends the same email request as loginClicked, but it
     * ignores which tab is visible and does not close the screen on success.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password_textView:
                // validate email
                if (emailField.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
                } else {
                    if (Methods.isValidEmail(emailField.getText().toString())) {

                        ApiService.forgotPassword(emailField.getText().toString(), new DataCallback<Boolean>() {
                            @Override
                            public void success(@Nullable Boolean result) {
                                // email exist
                                if (result != null && isAdded()) {
                                    if (result) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.success_check_email), Toast.LENGTH_SHORT).show();
                                    } else { // email not exist
                                        Toast.makeText(getActivity(), getResources().getString(R.string.email_not_exist), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable t) {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.email_not_exist),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.email_not_exist),Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            // Hands the user over to the activity's subscribe-or-login flow.
            case R.id.sign_up_text_view:
                subscribeOrLogin();
                break;
        }
    }
}
