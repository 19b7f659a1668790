/*
 * Shows a popup grid of the books held by the App instance. It takes its title from the
 * "main_item" argument when one is given and uses a filter-result title otherwise. The view is
 * returned with an empty grid; a background task builds the adapter, and the UI thread attaches it
 * when the task finishes. Releasing back, or tapping the title when a main item is present,
 * removes the popup and asks the shelf activity to refresh.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.PartnerPopUpAdapter;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.MainItem;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.List;

public class PartnerPopUpFragment extends Fragment {

    private GridView gridView;
    /**
     * Written by the background task and read in onPostExecute on the UI thread.
     */
    public PartnerPopUpAdapter partnerPopUpAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partner_pop_up, container, false);

        gridView = (GridView) view.findViewById(R.id.grid_view);

        // Layouts not limited to portrait show six columns; otherwise the layout's own column
        // count stays.
        if (!getResources().getBoolean(R.bool.portrait_only)){
            gridView.setNumColumns(6);
        }

        // The arguments bundle must be set; a missing "main_item" entry gives null and leads to
        // the filter-result title.
        MainItem mainItem = (MainItem) getArguments().getSerializable("main_item");

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);

        if (mainItem != null){
            // On a device reporting "zh" only the Chinese title is used, with no fallback to the
            // default title when it is null.
            if (Methods.getDeviceLanguage().equals("zh")){
                if (mainItem.getChineseTitle() != null)
                    titleTextView.setText(((GridViewActivity)getActivity()).
                            getPartnerTitle(mainItem.getChineseTitle()));
            }else if (mainItem.getTitle() != null)
                titleTextView.setText(((GridViewActivity)getActivity()).
                        getPartnerTitle(mainItem.getTitle()));

            // The custom typeface is set only on this branch; the filter-result title keeps the
            // layout's font.
            titleTextView.setTypeface(Methods.getTypeface(getActivity()));

            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFragment();
                }
            });

        }else {
            titleTextView.setText(R.string.filter_result_title);
        }

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        ImageView image1 = (ImageView) v;
                        // Translucent black tint while held, cleared on release or cancel; only
                        // the release closes the popup.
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
                return false;
            }
        });

        // Starts after the view is built, so the grid shows nothing until onPostExecute sets the
        // adapter.
        new SetPartnerData().execute();


        return view;
    }

    public void closeFragment(){
        // The guard keeps a close after detach from reaching a null activity.
        if (isAdded()){
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter,
                    R.anim.exit,
                    R.anim.pop_enter,
                    R.anim.pop_exit);
            // refreshBook runs right after the removal is committed, and only when the popup was
            // still added.
            fragmentTransaction.remove(this)
                    .commit();
            ((GridViewActivity) getActivity()).refreshBook();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class SetPartnerData extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {

            // Works on the list held by App rather than on a copy made here.
            List<GridItem> books = App.getInstance().getBooks();

            try{
                // If building the adapter throws NullPointerException, the field keeps its
                // previous value, null on a first run, and that is what the grid receives.
                partnerPopUpAdapter = new PartnerPopUpAdapter(
                        getActivity(), R.layout.thumbnail_item_partner_pop_up, books
                );
            }catch (NullPointerException e){
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, which is why the adapter is attached here and
            // not in doInBackground.
            gridView.setAdapter(partnerPopUpAdapter);
        }
    }
}
