/*
 * Shows the signed-in user's subscriptions and purchased bundles, and lets them redeem an
 * activation code, sign out, delete the account or close the screen. onCreateView reads the
 * locally stored user once, keeps only subscriptions in the "cn" and "en" languages, fills two
 * grids and scales the text by the host activity's ratio. All four tappable views send their
 * touches to the single onTouch method, which swaps pressed and released looks and starts the
 * matching action on ACTION_UP. A successful code redemption saves the returned user, removes this
 * fragment and broadcasts "login.fragment.closed".
 */
package com.quasadex.Bookshelf.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.SubscriptionAdapter;
import com.quasadex.Bookshelf.adapters.SubscriptionBundlesAdapter;
import com.quasadex.Bookshelf.models.PurchasedBundleModel;
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener itself so one onTouch method, switching on the view id, serves the
 * back icon and the three buttons.
 */
public class SubscriptionFragment extends Fragment implements View.OnTouchListener {
    /**
     * Held as a field because couponClick reads the code from it and closeFragment clears it, both
     * after onCreateView has built the view.
     */
    private EditText couponEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        couponEditText = (EditText) rootView.findViewById(R.id.coupon_edit_text);
        // A null user, or one without subscriptions or bundles, leaves the matching list empty, so
        // its grid is empty and the empty-state text below can show.
        UserModel user = SharedPrefs.getLocalUser();
        List<SubscriptionModel> subscriptions = new ArrayList<>();
        List<PurchasedBundleModel> bundles = new ArrayList<>();
        if (user != null && user.getSubscriptions() != null) {
            List<SubscriptionModel> subscriptionsDb = user.getSubscriptions();
            if (subscriptionsDb != null) {
                for (SubscriptionModel subscription : subscriptionsDb) {
                    // Only subscriptions whose language is "cn" or "en" reach the grid; a user
                    // whose subscriptions are all in other languages counts as having none in the
                    // emptiness check below.
                    if (subscription.getLanguage().equals("cn") || subscription.getLanguage().equals("en")) {
                        subscriptions.add(subscription);
                    }
                }
            }
        }
        if (user != null && user.getBundles() != null) {
            bundles = user.getBundles();
            if (bundles == null) {
                bundles = new ArrayList<>();
            }
        }
        TextView noSubscriptionsText = (TextView) rootView.findViewById(R.id.no_subscriptions_text_view);
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_title);
        ImageView backButton = (ImageView) rootView.findViewById(R.id.back_button);

        // The empty message shows only when both lists are empty; INVISIBLE rather than GONE keeps
        // its space in the layout.
        if (subscriptions.size() == 0 && bundles.size() == 0) {
            noSubscriptionsText.setVisibility(View.VISIBLE);
        } else {
            noSubscriptionsText.setVisibility(View.INVISIBLE);
        }

        backButton.setOnTouchListener(this);

        Button signOutButton = (Button) rootView.findViewById(R.id.sign_out_button);
        signOutButton.setTypeface(Methods.getTypeface(getActivity()));
        signOutButton.setOnTouchListener(this);

        Button delUserButton = (Button) rootView.findViewById(R.id.del_user_button);
        delUserButton.setTypeface(Methods.getTypeface(getActivity()));
        delUserButton.setOnTouchListener(this);

        Button renewalButton = (Button) rootView.findViewById(R.id.renewal_button);
        renewalButton.setTypeface(Methods.getTypeface(getActivity()));
        renewalButton.setOnTouchListener(this);

        GridView gridViewSubscriptions = (GridView) rootView.findViewById(R.id.sub_grid_view);
        // Both grids share the sub_item_layout item layout but use different adapters, one per
        // model type.
        SubscriptionAdapter adapter = new SubscriptionAdapter(getActivity(), R.layout.sub_item_layout, subscriptions);
        gridViewSubscriptions.setAdapter(adapter);

        GridView gridViewBundles = (GridView) rootView.findViewById(R.id.sub_grid_view_bundles);
        SubscriptionBundlesAdapter adapterBundles = new SubscriptionBundlesAdapter(getActivity(), R.layout.sub_item_layout, bundles);
        gridViewBundles.setAdapter(adapterBundles);

        signOutButton.setTypeface(Methods.getTypeface(getActivity()));
        delUserButton.setTypeface(Methods.getTypeface(getActivity()));
        noSubscriptionsText.setTypeface(Methods.getTypeface(getActivity()));
        couponEditText.setTypeface(Methods.getTypeface(getActivity()));

        // Pixel size is 18 times the activity's ratio, truncated by the int cast: a ratio of 1.5
        // gives 27 px, 1.33 gives 23 px. The cast means this fragment must be hosted by
        // GridViewActivity, or it throws ClassCastException.
        int textSize = (int) (18.0 * ((GridViewActivity) getActivity()).getRatio());

        // COMPLEX_UNIT_PX makes the size raw pixels, so only the ratio scales it, not the system
        // font scale.
        signOutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        delUserButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        noSubscriptionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        renewalButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        couponEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return rootView;
    }

    /**
     * Trims the entered code and stops with a toast when it is empty, so blank input sends no
     * request; otherwise sends the stored user's mobile and the code to ApiService.activeCode and
     * handles the reply in the callback.
     */
    public void couponClick() {
        // 验证激活码的有效性
        String code = couponEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), R.string.active_code_null, Toast.LENGTH_SHORT).show();
            return;
        }
        final UserModel user = SharedPrefs.getLocalUser();
        ApiService.activeCode(user.getMobile(), code, new DataCallback<UserModel>() {
            @Override
            public void success(@Nullable UserModel user) {
                // The callback parameter shadows the outer user, so this branch works on the
                // returned user; only a code of "200" counts as success, and any other code shows
                // the message from the reply.
                if (user.getCode().equals("200")) {
                    // Before saving it as the new local user, the returned user is marked as
                    // having no valid coupon and its username is set to its own mobile.
                    user.setCouponValid(false);
                    user.setUsername(user.getMobile());
                    SharedPrefs.saveLocalUser(user);
                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_LONG).show();
                    // commit() in closeFragment only schedules the removal, so getActivity() still
                    // returns the activity for the broadcast sent next.
                    closeFragment();
                    // Any receiver registered for this action is told that the redemption
                    // finished.
                    Intent closeIntent = new Intent("login.fragment.closed");
                    getActivity().sendBroadcast(closeIntent);
                } else {
                    Toast.makeText(getActivity(), user.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Throwable error) {
                error.printStackTrace();
                // The request may finish after the fragment has left its activity, so the toast is
                // skipped when getActivity() returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.active_code_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This method only opens a confirmation dialog with a title and message; it signs nothing out
     * itself.
     */
    public void signOutButtonClicked() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        LogOutDialog alertDialog = LogOutDialog.newInstance(getString(R.string.do_you_want_log_out), getString(R.string.do_you_want_log_out_message));
        // The delete dialog uses the same tag, so findFragmentByTag cannot tell the two dialogs
        // apart.
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void delUserButtonClicked() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DeleteUserDialog alertDialog = DeleteUserDialog.newInstance(getString(R.string.del_user_button), getString(R.string.del_user_button_info));
        alertDialog.show(fm, "fragment_edit_name");
    }

    /**
     * The isAdded() check keeps getActivity() from being null here when this runs after the
     * fragment is detached, for example from a late network reply.
     */
    public void closeFragment() {
        if (isAdded()) {
            couponEditText.setText("");
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Animations set before remove() apply to it; the pop pair would only matter for a
            // back-stack pop, and this transaction is never added to the back stack.
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.remove(this).commit();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN claims the gesture, so the same view's ACTION_UP or
        // ACTION_CANCEL reaches this method; other actions, such as moves, fall through to false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设置触摸效果
                switch (v.getId()) {
                    case R.id.sign_out_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.button_red_clicked);
                        break;
                    case R.id.del_user_button:
                        Button delButton = (Button) v;
                        delButton.setBackgroundResource(R.drawable.button_red_clicked);
                        break;
                    case R.id.back_button:
                        ImageView imageView = (ImageView) v;
                        // Tints the back icon's drawable while pressed; the tint stays until
                        // ACTION_UP or ACTION_CANCEL clears it.
                        imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;
                    case R.id.renewal_button:
                        Button renewalButton = (Button) v;
                        renewalButton.setBackgroundResource(R.drawable.button_blue_clicked);
                        break;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // 取消触摸效果
                switch (v.getId()) {
                    case R.id.sign_out_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.button_red);
                        signOutButtonClicked();
                        break;
                    case R.id.del_user_button:
                        Button delButton = (Button) v;
                        delButton.setBackgroundResource(R.drawable.button_red);
                        delUserButtonClicked();
                        break;
                    case R.id.back_button:
                        ImageView imageView = (ImageView) v;
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        backButtonClicked();
                        break;
                    case R.id.renewal_button:
                        Button renewalButton = (Button) v;
                        renewalButton.setBackgroundResource(R.drawable.login_button_new);
                        couponClick();
                        break;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // 取消触摸效果
                switch (v.getId()) {
                    case R.id.sign_out_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                    case R.id.del_user_button:
                        Button delButton = (Button) v;
                        delButton.setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                    case R.id.back_button:
                        ImageView imageView = (ImageView) v;
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        break;
                    case R.id.renewal_button:
                        Button renewalButton = (Button) v;
                        renewalButton.setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                }
                return true;
        }
        return false;
    }

    /**
     * Back is a plain close, with the same isAdded() guard and animations as after a successful
     * redemption.
     */
    private void backButtonClicked() {
        closeFragment();
    }


}
