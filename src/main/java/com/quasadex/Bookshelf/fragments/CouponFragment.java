/*
 * Shows a coupon redemption screen for an existing account. A UserModel from the arguments carries
 * coupon info in the form count:languages, which setMonths and setLanguages turn into a duration
 * bucket and a readable language list that pick and fill the explanatory text. The user enters
 * coupon, email and password, and the login button (through onTouch) or the keyboard's done action
 * calls loginButtonClicked. That method redeems the coupon through ApiService and, on success,
 * logs in and then removes the fragment. The back button and sign-up text only remove the
 * fragment, and the forgot-password text opens a URL in a browser. setMonths must run before
 * either text builder, because both read and shift stringIndex.
 */
package com.quasadex.Bookshelf.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.ConfigurationService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.Locale;

/**
 * Acts as the touch listener for both the login and back buttons, so their press feedback and
 * release handling share onTouch.
 */
public class CouponFragment extends Fragment implements View.OnTouchListener {

    private TextView couponTextView;
    private EditText couponEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView signUpTextView;
    private TextView forgotPasswordText;

    /**
     * Day count parsed from the coupon info; for 30 or more days it is replaced by the whole
     * number of 30-day units, e.g. 95 becomes 3.
     */
    private int months;
    /**
     * Selects the text variant: 1 for several 30-day units, 2 for exactly one unit, 3 for under 30
     * days other than 1, 4 for exactly 1 day; the text builders add 4 for VALID_CODE coupons,
     * giving 5 to 8.
     */
    private int stringIndex;
    /**
     * User passed in the arguments; supplies the coupon info, the valid code, the secret and the
     * username used throughout the screen.
     */
    private UserModel model;
    /**
     * Set once onResume has filled the coupon and email fields of the current view.
     */
    private boolean isFormFilled;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        // lock orientation to landscape unless the device is portrait only
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The arguments must carry a UserModel under this key, because setMonths and setLanguages
        // dereference model right after this line.
        model = (UserModel)getArguments().getSerializable("com.quasadex.Bookshelf.utils.USER_MODEL");
        // Reset for each new view so onResume prefills the freshly inflated fields again, even
        // when the fragment instance is reused.
        isFormFilled = false;
        // Must precede the text builders below, which read and adjust stringIndex.
        setMonths();

        String listOfLanguages = setLanguages();

        couponTextView = (TextView)rootView.findViewById(R.id.coupon_text_view);
        // Chinese locales get the variant that puts the language list before the duration phrase,
        // with no spaces and no closing sentence; every other locale gets the spaced variant.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            setCouponTextViewTextCn(listOfLanguages);
        } else {
            setCouponTextViewText(listOfLanguages);
        }
        couponEditText = (EditText)rootView.findViewById(R.id.coupon);
        emailEditText = (EditText)rootView.findViewById(R.id.email);
        passwordEditText = (EditText)rootView.findViewById(R.id.password);
        // Forces a done action on the soft keyboard so the listener below can treat it as a
        // submit.
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Submits on the search or done IME action, or on a hardware Enter press; keyEvent
                // is null for IME actions, hence the null check. Only the ACTION_DOWN of Enter
                // counts, so one key press submits once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    loginButtonClicked();
                    // Returning true consumes the action so the keyboard does not handle it
                    // further.
                    return true;
                }
                return false;
            }
        });
        loginButton = (Button)rootView.findViewById(R.id.login_button);
        loginButton.setOnTouchListener(this);
        signUpTextView = (TextView) rootView.findViewById(R.id.sign_up_text_view);
        // The sign-up and forgot-password views are looked up as optional, so their click
        // listeners are attached only when the view is found.
        if(signUpTextView!=null) {
            signUpTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeFragment();
                }
            });
        }
        forgotPasswordText = (TextView) rootView.findViewById(R.id.forget_password_text_view);
        if(forgotPasswordText!=null) {
            forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL comes from ConfigurationService and is opened by whichever app
                    // handles ACTION_VIEW for it.
                    ConfigurationService cs = new ConfigurationService();

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cs.getForgotPasswordUrl()));
                    startActivity(browserIntent);
                }
            });
        }
        ImageView backButton = (ImageView) rootView.findViewById(R.id.back_button);
        // Shares onTouch with the login button; that method tints this icon while pressed and
        // closes the fragment on release.
        backButton.setOnTouchListener(this);

        // Listeners and styling run after every view is looked up, since each of these calls
        // dereferences those fields.
        addTextChangedListener();
        setTypeface();
        setTextSize();
        return rootView;
    }

    /**
     * Gives each input live feedback: its background swaps to an active drawable as soon as the
     * field has any text, and back to passive when it is emptied. Only onTextChanged does work,
     * and it reads the field's full text rather than the change arguments, so pastes and deletions
     * are handled alike.
     */
    private void addTextChangedListener(){
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (emailEditText.getText().toString().isEmpty()) {
                    emailEditText.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    emailEditText.setBackgroundResource(R.drawable.text_field_active);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (passwordEditText.getText().toString().isEmpty()) {
                    passwordEditText.setBackgroundResource(R.drawable.text_field_passive);
                } else {
                    passwordEditText.setBackgroundResource(R.drawable.text_field_active);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The coupon field toggles between the send button drawables instead of the text field
        // ones.
        couponEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (couponEditText.getText().toString().isEmpty()) {
                    couponEditText.setBackgroundResource(R.drawable.button_mss_send);
                } else {
                    couponEditText.setBackgroundResource(R.drawable.button_mss_send_active);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Second step after a successful coupon redemption: logs in with the same credentials, then
     * closes the screen whether login succeeds or fails, so the user leaves this form either way.
     */
    public void login(final String username, final String password) {
        ApiService.login(username, password, false, false, new DataCallback<UserModel>() {
            @Override
            public void success(@Nullable UserModel model) {
                // Reads the fragment's model field, not the callback argument that shadows it, so
                // the toast reflects the coupon type the screen was opened with; any other valid
                // code shows no toast.
                if(CouponFragment.this.model.getValidCode().equals("VALID_CODE")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.created_account), Toast.LENGTH_SHORT).show();
                } else if (CouponFragment.this.model.getValidCode().equals("VALID_CODE_AND_USER")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.updated_subscriptions), Toast.LENGTH_SHORT).show();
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
     * Performs no navigation of its own; it only removes this fragment through closeFragment.
     */
    public void goToGridViewActivity() {
        // close the fragment
        closeFragment();
    }

    /**
     * Maps a two-letter code from the coupon info to a localized language name. Chinese is keyed
     * as cn here, and an unknown code yields an empty string, which still takes a slot and a
     * separator in the list.
     */
    public String formatLanguage(String shortHand){
        switch (shortHand){
            case "en":
                return getResources().getString(R.string.english);
            case "no":
                return getResources().getString(R.string.norwegian);
            case "da":
                return getResources().getString(R.string.danish);
            case "sv":
                return getResources().getString(R.string.swedish);
            case "cn":
                return getResources().getString(R.string.chinese);
            default:
                return "";
        }
    }

    /**
     * Builds a readable list from the part after the colon, joining items with commas and a
     * localized and before the last one. Example: 90:en-no-da gives English, Norwegian and Danish,
     * while 30:sv gives Swedish. The coupon info must contain a colon, otherwise index 1 is out of
     * range and an ArrayIndexOutOfBoundsException is thrown.
     */
    public String setLanguages(){
            String[] couponArray = model.getCouponInfo().split(":");
            String listOfLanguages = "";
            if(couponArray[1].contains("-")) {
                String[] languagesList = couponArray[1].split("-");
                String separator = "";
                for (int i = 0; i < languagesList.length; i++) {
                    String formatLang = formatLanguage(languagesList[i]);
                    // The last item gets no separator, the second-to-last gets the and word, and
                    // each earlier item gets a comma; with two items, e.g. en-no, this yields
                    // English and Norwegian.
                    if (i + 1 == languagesList.length) {
                        separator = "";
                    } else if (i + 2 == languagesList.length) {
                        separator = " " +getResources().getString(R.string.and) + " ";
                    } else {
                        separator = ", ";
                    }
                    listOfLanguages += formatLang + separator;
                }
            }
            else {
                listOfLanguages = formatLanguage(couponArray[1]);
            }
            return listOfLanguages;
    }

    /**
     * Parses the number before the colon, which throws NumberFormatException if it is not an
     * integer, and sets months and stringIndex. Traces: 1 gives index 4; 14 gives 3; 30 gives
     * months 1 and index 2; 95 gives months 3 and index 1 through integer division.
     */
    public void setMonths(){
        String[] couponArray = model.getCouponInfo().split(":");
        months = Integer.parseInt(couponArray[0]);
        // If the amount is smaller than 30
        if(months/30 == 0){
            // checks if the value is 1
            if(months == 1) {
                stringIndex = 4;
            }
            else {
                stringIndex = 3;
            }
        } else {
            // If the amount is 30 or more, it is divided by 30
            months = months/30;
            // A single unit after dividing gets its own text
            if(months==1) {
                stringIndex = 2;
            }
            else {
                stringIndex = 1;
            }
        }
    }

    /**
     * Assembles before, a space, the after phrase, a space, the languages, a period and the end
     * sentence, choosing the after phrase by stringIndex; every branch within a group shares one
     * before and one end string. VALID_CODE shifts stringIndex by 4 in place, so a second call on
     * the same setMonths result would exceed 8 and match no case. An unmatched index leaves the
     * layout's own text in place.
     */
    public void setCouponTextViewText(String listOfLanguages){
        String regularCouponText;
        String defaultCouponContribution;
        String valueTextFirst;

        // The valid code is compared with equals on the model's value, so the model must provide a
        // non-null code here.
        if(model.getValidCode().equals("VALID_CODE")){
            // Normal signup coupon
            stringIndex += 4;
            switch (stringIndex) {
                case 5:
                    valueTextFirst = getResources().getString(R.string.coupon_text_five_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_five_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
                case 6:
                    valueTextFirst = getResources().getString(R.string.coupon_text_six_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_five_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
                case 7:
                    valueTextFirst = getResources().getString(R.string.coupon_text_seven_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_five_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
                case 8:
                    valueTextFirst = getResources().getString(R.string.coupon_text_eight_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_five_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
            }
        } else {
            switch (stringIndex) {
                case 1:
                    valueTextFirst = getResources().getString(R.string.coupon_text_one_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_one_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
                case 2:
                    valueTextFirst = getResources().getString(R.string.coupon_text_two_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_one_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
                case 3:
                    valueTextFirst = getResources().getString(R.string.coupon_text_three_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_one_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
                case 4:
                    valueTextFirst = getResources().getString(R.string.coupon_text_four_after);
                    regularCouponText = valueTextFirst + " " + listOfLanguages + ". ";
                    defaultCouponContribution = getResources().getString(R.string.coupon_text_one_end);
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + " " + regularCouponText + defaultCouponContribution);
                    break;
            }
        }
    }

    /**
     * Same selection as setCouponTextViewText for the zh locale, but it concatenates without
     * spaces, puts the language list ahead of the after phrase and adds no end sentence.
     */
    public void setCouponTextViewTextCn(String listOfLanguages){
        String regularCouponText;
        String valueTextFirst;

        if(model.getValidCode().equals("VALID_CODE")){
            // Normal signup coupon
            stringIndex += 4;
            switch (stringIndex) {
                case 5:
                    valueTextFirst = getResources().getString(R.string.coupon_text_five_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + regularCouponText);
                    break;
                case 6:
                    valueTextFirst = getResources().getString(R.string.coupon_text_six_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + regularCouponText);
                    break;
                case 7:
                    valueTextFirst = getResources().getString(R.string.coupon_text_seven_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + regularCouponText);
                    break;
                case 8:
                    valueTextFirst = getResources().getString(R.string.coupon_text_eight_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_five_before) + regularCouponText);
                    break;
            }
        } else {
            switch (stringIndex) {
                case 1:
                    valueTextFirst = getResources().getString(R.string.coupon_text_one_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + regularCouponText);
                    break;
                case 2:
                    valueTextFirst = getResources().getString(R.string.coupon_text_two_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + regularCouponText);
                    break;
                case 3:
                    valueTextFirst = getResources().getString(R.string.coupon_text_three_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + regularCouponText);
                    break;
                case 4:
                    valueTextFirst = getResources().getString(R.string.coupon_text_four_after);
                    regularCouponText = listOfLanguages + valueTextFirst;
                    couponTextView.setText(getResources().getText(R.string.coupon_text_one_before) + regularCouponText);
                    break;
            }
        }
    }

    /**
     * The isAdded guard skips all work once the fragment is detached, when getActivity would be
     * null, so late calls such as API callbacks after the user has left do nothing.
     */
    public void closeFragment() {
        if(isAdded()) {
            // Clears the typed password before the view goes away and drops any focus listener on
            // that field.
            passwordEditText.setText("");
            passwordEditText.setOnFocusChangeListener(null);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            // Animations are set before remove because FragmentTransaction applies them only to
            // operations added after this call.
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // commit schedules the removal; the fragment manager carries it out afterwards, not
            // within this call.
            ft.remove(this).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills the coupon and email fields with the model's values once for each view, so later
        // resumes keep the user's edits.
        if(model!=null && !isFormFilled) {
            isFormFilled = true;
            couponEditText.setText(model.getSecret());
            emailEditText.setText(model.getUsername());
        }
    }

    /**
     * Applies the shared typeface from Methods to the four labelled views; it dereferences all
     * four, so each must be present in the inflated layout.
     */
    public void setTypeface() {
        couponTextView.setTypeface(Methods.getTypeface(getActivity()));
        forgotPasswordText.setTypeface(Methods.getTypeface(getActivity()));
        loginButton.setTypeface(Methods.getTypeface(getActivity()));
        signUpTextView.setTypeface(Methods.getTypeface(getActivity()));
    }

    private void setTextSize() {
        // Precondition: the host is a GridViewActivity, otherwise this cast throws
        // ClassCastException. Sizes are in pixels, truncated to int: a ratio of 1.5 gives 27, and
        // a ratio of 1.25 gives 22.5, which becomes 22.
        double ratio = ((GridViewActivity)getActivity()).getRatio();
        double baseTextSize = 18.0;
        int newTextSize = (int) (ratio * baseTextSize);

        couponTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        forgotPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        signUpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    /**
     * First step of submission: sends the coupon code, email and password to
     * ApiService.existingUserCoupon, and login runs only on success, with the same captured
     * strings. The email and password are read once up front, so edits made while the request is
     * pending do not change what login uses.
     */
    public void loginButtonClicked(){
        final String passwordString = passwordEditText.getText().toString();
        // redeem the coupon for the existing user
        final String emailString = emailEditText.getText().toString();
        ApiService.existingUserCoupon(couponEditText.getText().toString(), emailString, passwordString, new DataCallback<UserModel>() {
            @Override
            public void success(@Nullable UserModel model) {
                // coupon check is ok, fetch user
                login(emailString, passwordString);
            }

            @Override
            public void failure(Throwable e) {
                // show error
                if(getActivity()!=null) {
                    // Shows the exception's localized message as provided by ApiService; the
                    // preceding check skips it when the fragment is detached.
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returning true for ACTION_DOWN is what makes Android deliver the rest of the gesture to this
     * listener. Returning true for up and cancel consumes those events, so no click listener on
     * these views fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    case R.id.login_button:
                        break;
                    case R.id.back_button:
                        ImageView backButton = (ImageView) view;
                        // Tints the icon with a color filter while pressed, and invalidate redraws
                        // it at once.
                        backButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        backButton.invalidate();

                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                switch (view.getId()) {
                    case R.id.login_button:
                        // The login action runs when the button is released; the down event only
                        // starts the gesture.
                        loginButtonClicked();
                        break;
                    case R.id.back_button:
                        ImageView backButton = (ImageView) view;
                        // Removes the press tint before closing the fragment on release.
                        backButton.getDrawable().clearColorFilter();
                        backButton.invalidate();
                        goToGridViewActivity();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                switch (view.getId()) {
                    case R.id.login_button:
                        break;
                    case R.id.back_button:
                        ImageView backButton = (ImageView) view;
                        backButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        backButton.invalidate();
                }
                return true;
            }
            default:
                // Other actions, such as moves, return false so they fall through to the view's
                // own touch handling.
                return false;
        }
    }
}
