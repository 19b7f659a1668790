/*
 * Inflates the subscribe screen and wires its two buttons. Subscribe goes through the host shelf's
 * subscription service; back removes this fragment.
 */
package com.quasadex.Bookshelf.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;

/**
 * Subscribes through Google Play: the subscribe button starts the Play purchase flow.
 */
public class GooglePlayFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_play, container, false);
        // The shelf's billing service: the purchase screen answers to the shelf, which hands the answer back to it.
        view.findViewById(R.id.subscribe_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridViewActivity) getActivity()).getSubscriptionService().subscribe(getActivity());
            }
        });
        // Leaves without starting any purchase.
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        return view;
    }

    /**
     * The isAdded check keeps a late or repeated call from reaching getActivity after the fragment
     * is detached. The fragment is removed with the same animations used to add it, not popped
     * from a back stack.
     */
    public void closeFragment() {
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }
    }
}
