/*
 * Shows support contacts and the app version. It also gives a back icon that removes the fragment,
 * an email button that opens a mailto link, and a phone number that dials directly. The number
 * starts hidden because ACTION_CALL needs CALL_PHONE. askPhonePermission either reveals the number
 * at once or asks for the permission, and setNumberTextViewVisibility can show it later. Text
 * sizes scale with the host GridViewActivity's ratio, so the fragment must run inside that
 * activity.
 */
package com.quasadex.Bookshelf.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.utils.Methods;

public class SupportFragment extends Fragment {
    /**
     * Kept as a field because askPhonePermission and setNumberTextViewVisibility change its
     * visibility after onCreateView.
     */
    private TextView numberTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        numberTextView = (TextView) rootView.findViewById(R.id.phone_text_view);
        TextView titleText = (TextView) rootView.findViewById(R.id.title_text_view);
        TextView owlText = (TextView) rootView.findViewById(R.id.owl_text_view);
        TextView contactText = (TextView) rootView.findViewById(R.id.contact_text_view);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.back_button);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN claims the gesture so ACTION_UP or ACTION_CANCEL
                // arrives here; only ACTION_UP closes the fragment, while a cancelled touch just
                // clears the tint.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 设置触摸效果
                        ImageView imageView = (ImageView) v;
                        imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 取消触摸效果
                        imageView = (ImageView) v;
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        closeFragment();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // 取消触摸效果
                        imageView = (ImageView) v;
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        return true;
                }
                return false;
            }
        });

        Button sendEmailButton = (Button) rootView.findViewById(R.id.send_email);
        sendEmailButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pattern as the back icon: the pressed background shows on ACTION_DOWN, and
                // only ACTION_UP opens the email link.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 设置触摸效果
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 取消触摸效果
                        button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        // ACTION_VIEW on a mailto URI lets the system pick the email app; if no
                        // activity handles it, startActivity throws ActivityNotFoundException.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("mailto:support@mail.example");
                        i.setData(uri);
                        startActivity(i);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // 取消触摸效果
                        button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        return true;
                }
                return false;
            }
        });

        numberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials without a confirmation screen and needs CALL_PHONE at run
                // time, which is why this view is only shown once that permission is granted.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:0000000000"));
                startActivity(phoneIntent);
            }
        });

        TextView versionCodeTextView = (TextView) rootView.findViewById(R.id.version_code_text_view);
        try {
            // Reads versionName from this app's own package info; if the lookup fails, the stack
            // trace is printed and the view keeps its layout text.
            versionCodeTextView.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // GONE removes the number from the layout until the permission is known to be granted;
        // askPhonePermission runs after this so that a granted permission can turn it back on.
        numberTextView.setVisibility(View.GONE);
        askPhonePermission();

        // Title size is 24 times the ratio and body size 18 times, both truncated to int: a ratio
        // of 1.5 gives 36 px and 27 px.
        int titleSize = (int) (24.0 * ((GridViewActivity) getActivity()).getRatio());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        int textSize = (int) (18.0 * ((GridViewActivity) getActivity()).getRatio());
        owlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contactText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sendEmailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        versionCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        titleText.setTypeface(Methods.getTypeface(getActivity()));
        owlText.setTypeface(Methods.getTypeface(getActivity()));
        contactText.setTypeface(Methods.getTypeface(getActivity()));
        sendEmailButton.setTypeface(Methods.getTypeface(getActivity()));
        versionCodeTextView.setTypeface(Methods.getTypeface(getActivity()));
        return rootView;
    }

    public void closeFragment() {
        // The isAdded() check keeps getActivity() from being null when this runs after the
        // fragment is detached.
        if (isAdded()) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Animations set before remove() apply to it; no back stack entry is added, so the pop
            // pair is not used by this transaction.
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.remove(this).commit();
        }
    }

    /**
     * Asks only when CALL_PHONE is not yet granted, and shows the number when it is. The answer goes
     * to the host activity's onRequestPermissionsResult with request code 123.
     */
    private void askPhonePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, GridViewActivity.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            setNumberTextViewVisibility(true);
        }
    }

    /**
     * Public so code outside this class can toggle the number; it uses numberTextView, so calling
     * it before onCreateView has set that field throws NullPointerException.
     */
    public void setNumberTextViewVisibility(boolean visible) {
        if (visible) {
            numberTextView.setVisibility(View.VISIBLE);
        } else {
            numberTextView.setVisibility(View.GONE);
        }
    }
}
