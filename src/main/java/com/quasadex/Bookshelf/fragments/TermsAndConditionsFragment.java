/*
 * Shows a terms-and-conditions screen: a title, a subtitle and an HTML-formatted body, sized by
 * the host activity's ratio, plus a back control that removes the fragment. All setup happens in
 * onCreateView. The back image's touch listener tints it while it is pressed and calls
 * closeFragment on release.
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

public class TermsAndConditionsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle_text_view);
        ImageView backImageView = (ImageView) view.findViewById(R.id.back_button);
        backImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_DOWN keeps the UP or CANCEL coming here. Only UP closes
                // the screen, so a cancelled gesture just clears the tint.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        closeFragment();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        TextView termsTextView = (TextView) view.findViewById(R.id.terms_and_conditions_text);
        // The string resource holds markup, so Html.fromHtml turns its tags into styled spans
        // instead of showing them as text.
        termsTextView.setText(Html.fromHtml(getString(R.string.terms_and_conditions_text)));
        // Lets the TextView scroll its own long content without a surrounding ScrollView.
        termsTextView.setMovementMethod(new ScrollingMovementMethod());

        termsTextView.setTypeface(Methods.getTypeface(getActivity()));

        // This uses the same scaling as the switch-account screen: a ratio of 2.0 gives a 48 px
        // title and 36 px body. The cast throws if another activity hosts this fragment.
        int titleTextSize = (int) (24.0 * ((GridViewActivity) (getActivity())).getRatio());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        int textSize = (int) (18.0 * ((GridViewActivity) (getActivity())).getRatio());
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        termsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        titleTextView.setTypeface(Methods.getTypeface(getActivity()));
        subtitleTextView.setTypeface(Methods.getTypeface(getActivity()));
        termsTextView.setTypeface(Methods.getTypeface(getActivity()));

        return view;
    }

    /**
     * isAdded guards getActivity against being null once the fragment is detached. Nothing adds
     * the removal to the back stack.
     */
    public void closeFragment() {
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }
    }
}
