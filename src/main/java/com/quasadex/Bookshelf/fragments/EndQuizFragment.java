/*
 * Shows the quiz result screen inside a BookActivitySwipe host. It reads the earned and maximum
 * points from the host to build a score line and a truncated percentage. Its close button removes
 * the fragment and then asks the host to go to the grid view. While resumed, it keeps the host's
 * end-quiz-opened flag set to true and clears it on pause.
 */
package com.quasadex.Bookshelf.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.BookActivitySwipe;

public class EndQuizFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_quiz, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView summaryTextView = (TextView) view.findViewById(R.id.summary_text_view);
        // Because of the cast, this fragment only works in a BookActivitySwipe; any other host
        // throws ClassCastException here.
        summaryTextView.setText("You have earned "+((BookActivitySwipe)getActivity()).getAssessmentPoints()
                +" out of "+((BookActivitySwipe)getActivity()).getMaxPoints() +" points");
        // The float cast makes the division fractional before the int cast truncates it: 7 of 9
        // points gives 0.777… × 100 = 77.7, shown as 77%. A maximum of 0 gives NaN (shown as 0) or
        // Infinity, which the int cast turns into Integer.MAX_VALUE.
        summaryTextView.append("\nYou have "+(int)(((float)((BookActivitySwipe)getActivity()).getAssessmentPoints()
                /((BookActivitySwipe)getActivity()).getMaxPoints())*100) + "%");
        Button closeButton = (Button) view.findViewById(R.id.close_button);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN keeps the gesture with this button so that its
                // ACTION_UP arrives. Other actions, such as ACTION_MOVE, return false and are left
                // unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The removal is committed before the host navigates, and it is skipped if
                        // the fragment is no longer added.
                        closeFragment();
                        ((BookActivitySwipe)getActivity()).goToGridViewActivity();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
        return view;
    }

    /**
     * isAdded() guards the transaction, since getActivity() can be null once the fragment is
     * detached.
     */
    public void closeFragment() {
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.enter,
                    R.anim.exit,
                    R.anim.pop_enter,
                    R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }
    }

    /**
     * The flag follows visibility, so it is set in onResume and cleared in onPause, which run each
     * time the fragment enters or leaves the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BookActivitySwipe)getActivity()).setEndQuizFragmentOpened(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BookActivitySwipe)getActivity()).setEndQuizFragmentOpened(false);

    }
}
