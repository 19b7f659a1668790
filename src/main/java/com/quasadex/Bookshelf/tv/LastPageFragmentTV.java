/*
 * Shows the closing page of the TV book pager and opens the hosting activity's popup window,
 * either when the user taps the page text or when the pager makes this page the visible one. Both
 * paths cast the host to BookActivitySwipeTV, so the fragment must only be attached to that
 * activity.
 */
package com.quasadex.Bookshelf.tv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;

/**
 * We show the last page as a fragment.
 */
public class LastPageFragmentTV extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false leaves adding the view to the pager, which places the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_last_page_tv_portrait, container, false);

        TextView menuTextView = (TextView) rootView.findViewById(R.id.last_page_text_view);
        menuTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BookActivitySwipeTV) getActivity()).initiatePopupWindow();
            }
        });

        return rootView;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        // getActivity() is null while the fragment is not attached, as when the adapter sets its
        // visibility before adding it, so the popup is only requested once an activity exists.
        super.setMenuVisibility(visible);
        // Show the popup as soon as the last page becomes the visible one
        if (visible && getActivity() != null) {
            ((BookActivitySwipeTV) getActivity()).initiatePopupWindow();
        }
    }
}
