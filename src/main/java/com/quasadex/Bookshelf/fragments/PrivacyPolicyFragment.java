/*
 * Shows the privacy policy as scrollable styled text under a title and subtitle, using the app
 * typeface. Text sizes are scaled by the shelf activity's ratio. The views are looked up once in
 * onCreateView and none are kept in fields. Releasing the back button removes the fragment with
 * the shared enter and exit animations.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.utils.Methods;

public class PrivacyPolicyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        TextView title = (TextView) view.findViewById(R.id.title_text_view);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle_text_view);

        ImageView closeButton = (ImageView) view.findViewById(R.id.back_button);
        // Tints the close icon while it is pressed and closes only on release; a cancelled gesture
        // just clears the tint.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        ImageView image1 = (ImageView) v;
                        image1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        image1.invalidate();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ImageView image2 = (ImageView) v;
                        image2.getDrawable().clearColorFilter();
                        image2.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        ImageView image3 = (ImageView) v;
                        image3.getDrawable().clearColorFilter();
                        image3.invalidate();
                        closeFragment();
                        return true;
                }
                // Events other than down, cancel and up are not consumed.
                return false;
            }
        });

        TextView privacyPolicyText = (TextView) view.findViewById(R.id.privacy_policy_text);
        // The string resource holds markup, which Html.fromHtml turns into styled spans.
        privacyPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_text)));
        // Lets the TextView itself scroll text that is longer than its height.
        privacyPolicyText.setMovementMethod(new ScrollingMovementMethod());
        privacyPolicyText.setTypeface(Methods.getTypeface(getActivity()));

        // Sizes are set in pixels, scaled by the activity's ratio and truncated by the int cast.
        // With a ratio of 1.25 the title gets 30 px, while the subtitle and the body get 22.5 px
        // truncated to 22 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (24.0 *((GridViewActivity)getActivity()).getRatio()));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (18.0 *((GridViewActivity)getActivity()).getRatio()));
        privacyPolicyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (18.0 *((GridViewActivity)getActivity()).getRatio()));

        title.setTypeface(Methods.getTypeface(getActivity()));
        subtitle.setTypeface(Methods.getTypeface(getActivity()));
        privacyPolicyText.setTypeface(Methods.getTypeface(getActivity()));

        return view;
    }

    public void closeFragment(){
        // The check keeps a close after detach from reaching a null activity; the removal is not
        // put on the back stack.
        if (isAdded()){
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter,
                    R.anim.exit,
                    R.anim.pop_enter,
                    R.anim.pop_exit);
            fragmentTransaction.remove(this)
                    .commit();
        }
    }
}
