/*
 * Shows a two-choice language picker inside GridViewActivity and stores the pick. onCreateView
 * wires the views, preselects any language already saved in SharedPrefs and sizes text from the
 * activity's ratio, while the two language buttons only flip the selection flags and swap their
 * backgrounds. Back and Next are handled in onTouch rather than by click listeners: they look
 * pressed on touch down and act on touch up. Next saves "EN" or "CN", notifies the activity
 * through choseLanguage and shows the progress bar; Back removes this fragment. The host must be a
 * GridViewActivity, since several methods cast to it.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

/**
 * Lets the customer choose the app language.
 */

public class ChooseLanguageFragment extends Fragment implements View.OnTouchListener{

    private TextView chooseLanTextView, changeLaterTextView;
    private Button englishButton, chineseButton, nextButton;
    private ProgressBar progressBar;
    /**
     * Selection state read by Next: the preset branch and both click handlers always set one flag
     * true and the other false, and while both are still false Next saves nothing.
     */
    private boolean englishSelected = false;
    private boolean chineseSelected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_language, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        englishButton = (Button) rootView.findViewById(R.id.english_button);
        chineseButton = (Button) rootView.findViewById(R.id.chinese_button);
        nextButton = (Button) rootView.findViewById(R.id.next_button);
        // Next and back rely on this fragment's onTouch rather than on click listeners, so all of
        // their pressed styling and actions live there.
        nextButton.setOnTouchListener(this);
        changeLaterTextView = (TextView) rootView.findViewById(R.id.change_later);
        changeLaterTextView.setTypeface(Methods.getTypeface(getActivity()));
        chooseLanTextView = (TextView) rootView.findViewById(R.id.choose_lan_text_view);

        // Highlight the currently stored language, if any
        String language = SharedPrefs.getLanguage();
        if(language!=null && !language.equals("")){
            // A saved language means a choice was already made, so the hint about changing it
            // later is hidden; any non-empty stored value other than "EN" is treated as Chinese.
            changeLaterTextView.setVisibility(View.INVISIBLE);
            if(language.equals("EN")){
                englishSelected = true;
                chineseSelected = false;
                englishButton.setBackgroundResource(R.drawable.rounded_dark_red_button);
                chineseButton.setBackgroundResource(R.drawable.rounded_red_button);

            }else{
                chineseSelected = true;
                englishSelected = false;
                englishButton.setBackgroundResource(R.drawable.rounded_red_button);
                chineseButton.setBackgroundResource(R.drawable.rounded_dark_red_button);
            }
        }

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                englishSelected = true;
                chineseSelected = false;
                englishButton.setBackgroundResource(R.drawable.rounded_dark_red_button);
                chineseButton.setBackgroundResource(R.drawable.rounded_red_button);
            }
        });

        chineseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chineseSelected = true;
                englishSelected = false;
                englishButton.setBackgroundResource(R.drawable.rounded_red_button);
                chineseButton.setBackgroundResource(R.drawable.rounded_dark_red_button);
            }
        });

        ImageView backButton = (ImageView) rootView.findViewById(R.id.back_button);
        backButton.setOnTouchListener(this);
        // Back is visible only while the activity's settings fragment is added; otherwise it is
        // hidden, although its touch listener stays attached.
        if(!((GridViewActivity)getActivity()).getSettingsFragment().isAdded()) {
            backButton.setVisibility(View.INVISIBLE);
        }

        setTypeface();
        setTextSize();

        return rootView;
    }

    /**
     * Called only after a language has been saved: the activity callback runs first, then the
     * progress bar is shown while the activity reacts.
     */
    public void openNextFragment(){
        notifyLanguageChosen();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void closeFragment(){
        // The isAdded guard keeps getActivity() usable for the transaction; the removal plays the
        // exit animation and is not added to the back stack.
        if(isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }
    }

    /**
     * Throws ClassCastException if the host activity is not a GridViewActivity.
     */
    public void notifyLanguageChosen() {
        ((GridViewActivity)getActivity()).choseLanguage();
    }

    public void setTypeface(){
        chooseLanTextView.setTypeface(Methods.getTypeface(getActivity()));
        changeLaterTextView.setTypeface(Methods.getTypeface(getActivity()));
        englishButton.setTypeface(Methods.getTypeface(getActivity()));
        chineseButton.setTypeface(Methods.getTypeface(getActivity()));
        nextButton.setTypeface(Methods.getTypeface(getActivity()));
    }

    private void setTextSize(){
        // Pixel sizes scale with the activity's ratio and are truncated to int: for example, a
        // ratio of 1.5 gives 30 px for the heading and 27 px for the other texts.
        int bigSize = (int) (((GridViewActivity) getActivity()).getRatio() * 20);
        chooseLanTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigSize);

        int smallSize = (int) (((GridViewActivity) getActivity()).getRatio() * 18);
        changeLaterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        englishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        chineseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            // Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL
            // event; because every branch returns true, the touch is always consumed, so no click
            // listener on these views would run.
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.back_button:
                        ImageView back = (ImageView) view;
                        // A translucent black filter drawn over the icon gives the pressed look;
                        // the UP and CANCEL branches clear it again.
                        back.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        back.invalidate();
                        break;
                    case R.id.next_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                }
                return true;
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.back_button:
                        ImageView back = (ImageView) view;
                        back.getDrawable().clearColorFilter();
                        back.invalidate();
                        closeFragment();
                        break;
                    case R.id.next_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button);
                        // The language is stored before openNextFragment notifies the activity;
                        // with neither flag set, releasing Next only restores its background.
                        if(englishSelected){
                            SharedPrefs.saveLanguage("EN");
                            openNextFragment();
                        }else if(chineseSelected){
                            SharedPrefs.saveLanguage("CN");
                            openNextFragment();
                        }
                        break;
                }
                return true;
            // A cancelled gesture only undoes the pressed styling and never closes the fragment or
            // advances.
            case MotionEvent.ACTION_CANCEL:
                switch (view.getId()) {
                    case R.id.back_button:
                        ImageView back = (ImageView) view;
                        back.getDrawable().clearColorFilter();
                        back.invalidate();
                        break;
                    case R.id.next_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                }
                return true;
            default:
                return true;
        }
    }
}
