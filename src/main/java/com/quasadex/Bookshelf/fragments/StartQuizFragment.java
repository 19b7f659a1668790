/*
 * Shows the start-quiz screen with the system UI hidden; releasing the start button removes this
 * fragment and calls startQuiz on the host BookActivitySwipe. onResume and onPause report to the
 * host whether the screen is open, through setStartQuizFragmentOpened.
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

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.BookActivitySwipe;
import com.quasadex.Bookshelf.utils.Methods;

public class StartQuizFragment extends Fragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_quiz, container, false);
        Methods.hideSystemUI(getActivity());
        Button startButton = (Button) rootView.findViewById(R.id.start_quiz_button);
        // Only ACTION_UP acts: it removes this fragment and then asks the host activity, which
        // must be a BookActivitySwipe, to start the quiz. Cancel is consumed and does nothing.
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        closeFragment();
                        ((BookActivitySwipe) getActivity()).startQuiz();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    default:
                        return false;
                }
            }
        });

        return rootView;
    }

    public void closeFragment() {
        // The transaction runs only while the fragment is attached, since getActivity supplies the
        // fragment manager.
        if (isAdded()) {
            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.remove(StartQuizFragment.this).commit();
        }
    }

    @Override
    public void onResume() {
        // While resumed, the fragment marks itself open on the host; onPause sets the flag back to
        // false.
        super.onResume();
        ((BookActivitySwipe) getActivity()).setStartQuizFragmentOpened(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BookActivitySwipe) getActivity()).setStartQuizFragmentOpened(false);

    }
}
