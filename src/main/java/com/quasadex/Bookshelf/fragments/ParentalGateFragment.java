/*
 * Implements a press-and-hold gate. Pressing OK starts a one-second timer, and holding it for
 * about two seconds calls the shelf activity's subscribeOrLogin and removes the gate. Lifting or
 * cancelling the press stops the timer, so nothing opens. Both buttons share one touch handler and
 * are told apart by view id. Timer ticks run on the timer's own thread but post their work to the
 * UI thread, so time and the fragment transaction are only touched there. The back button just
 * removes the gate.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ParentalGateFragment extends Fragment implements View.OnTouchListener {
    /**
     * A new Timer replaces this on every OK press; it is cancelled on release, cancel, finish or
     * detach.
     */
    private Timer timer;
    /**
     * Ticks left before the gate opens; set on each press and lowered only on the UI thread.
     */
    private int time;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental_gate, container, false);

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        ImageView okButton = (ImageView) view.findViewById(R.id.image_ok);

        backButton.setOnTouchListener(this);
        okButton.setOnTouchListener(this);

        return view;
    }

    public void closeFragment(){
        // The guard keeps a close after the fragment is detached from reaching a null activity.
        if (isAdded()){
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter,
                    R.anim.exit,
                    R.anim.pop_enter,
                    R.anim.pop_exit);
            // The removal is not put on the back stack in this transaction.
            fragmentTransaction.remove(this)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // A gate taken away while OK is held stops its timer, which has no activity to call any more.
    @Override
    public void onDetach() {
        super.onDetach();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    // Counts down while the OK button is held; when it runs out, opens the account flow
    public void startTimer(){
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With time set to 2 and the first tick at once, the ticks at 0 s and 1 s
                        // bring it to 1 and then 0, and the tick at 2 s calls subscribeOrLogin, so
                        // OK must be held about two seconds.
                        if (time > 0) {
                            time--;
                        }else if (isAdded()) {
                            // The timer is stopped before navigating so that no further tick runs
                            // the finish branch again. A tick queued before the gate went away
                            // opens nothing.
                            timer.cancel();
                            timer.purge();
                            ((GridViewActivity) getActivity()).subscribeOrLogin(false, false);
                            closeFragment();
                        }
                    }
                });
            }
        };
        // A zero delay runs the first tick right away; later ticks follow every 1000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                ImageView image1 = (ImageView) v;
                // Darkens the pressed icon with a translucent black overlay until release or
                // cancel clears it.
                image1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                image1.invalidate();
                if (v.getId() == R.id.image_ok){
                    // Each press restarts the countdown from 2.
                    time = 2;
                    startTimer();
                }
                // Consuming DOWN is what makes the view deliver the later UP or CANCEL to this
                // listener.
                return true;
            // A cancelled gesture restores the button's look and, on OK, stops the timer, so
            // nothing opens.
            case MotionEvent.ACTION_CANCEL:
                ImageView image2 = (ImageView) v;
                image2.getDrawable().clearColorFilter();
                image2.invalidate();
                if (v.getId() == R.id.image_ok){
                    timer.cancel();
                    timer.purge();
                }
                return true;
            case MotionEvent.ACTION_UP:
                ImageView image3 = (ImageView) v;
                image3.getDrawable().clearColorFilter();
                image3.invalidate();
                // Only the release acts: back closes the gate and OK stops the countdown, so an
                // early release opens nothing.
                switch (v.getId()){
                    case R.id.back_button:
                        closeFragment();
                        break;
                    case R.id.image_ok:
                        timer.cancel();
                        timer.purge();
                        break;
                }
                return true;
        }
        // Other actions, such as moves, are left unconsumed.
        return false;
    }
}
