/*
 * Shows one tutorial page, choosing its image from the "page" argument and its decorations from
 * the portrait_only boolean resource. The back button asks the host GridViewActivity to close the
 * tutorial.
 */
package com.quasadex.Bookshelf.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;

public class ViewTutorialFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_view_tutorial, container, false);
        // Requires an arguments bundle; page 1 shows tutorial_two, page 2 tutorial_three, and any
        // other value keeps the layout's own image.
        int page = getArguments().getInt("page");
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (page == 1) {
            imageView.setImageResource(R.drawable.tutorial_two);
        } else if (page == 2){
            imageView.setImageResource(R.drawable.tutorial_three);
        }

        ImageView backImageView = (ImageView) view.findViewById(R.id.back_button);
        ImageView guideLine = (ImageView) view.findViewById(R.id.guideline);
        // Portrait-only layouts hide the tablet background and back button and show the page
        // image; otherwise the mobile background is hidden, the guideline shown and the image kept
        // invisible but still taking space.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            ((ImageView)view.findViewById(R.id.background_image_view)).setVisibility(View.GONE);
            backImageView.setVisibility(View.GONE);
            guideLine.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            ((ImageView)view.findViewById(R.id.background_image_view_mobile)).setVisibility(View.GONE);
            guideLine.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }


        // The cast means the host must be GridViewActivity.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridViewActivity)getActivity()).closeViewTutorial();
            }
        });


        return view;
    }
}
