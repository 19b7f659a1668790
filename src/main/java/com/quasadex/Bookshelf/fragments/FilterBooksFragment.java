/*
 * Lets the user narrow the book list by age group, category and partner, using three grids filled
 * from the host GridViewActivity's config. A tap flips the model item's clicked flag and its
 * highlight; for ages and categories it also adds or removes a %value% pattern. Apply runs an
 * AsyncTask that asks the database DAO for book ids per pattern and keeps books found in both a
 * chosen category and a chosen age group. It then drops books of unselected partners, loads the
 * rest in batches, stores them in App and passes their count to the host's openPartnerPopUp. Back
 * removes the fragment with animations.
 */
package com.quasadex.Bookshelf.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.AgeAdapter;
import com.quasadex.Bookshelf.adapters.FilterAdapter;
import com.quasadex.Bookshelf.adapters.FilterPartnerAdapter;
import com.quasadex.Bookshelf.models.AgeGroup;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.Partner;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterBooksFragment extends Fragment implements View.OnTouchListener {

    /**
     * These three model lists come from the host's config and back the grid adapters. Each item's
     * clicked flag is the selection state, and it is read again when the filter is applied.
     */
    private List<AgeGroup> ages;
    private List<Filters> filters;
    private List<Partner> partners;
    /**
     * Patterns of the form %value% for the chosen ages and categories, kept in step with the
     * clicked flags by the grid click handlers. The partner list is instead rebuilt from the flags
     * on each apply.
     */
    private List<String> arrayListValuesAges;
    private List<String> arrayListValuesPartners;
    private List<String> arrayListValuesFilters;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_books, container, false);

        // New lists are made on each view creation, and only the tap handlers below fill the age
        // and category lists.
        arrayListValuesAges = new ArrayList<>();
        arrayListValuesFilters = new ArrayList<>();
        arrayListValuesPartners = new ArrayList<>();

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnTouchListener(this);

        ages = ((GridViewActivity) getActivity()).getConfig().getAgeGroup();
        final GridView ageGridView = (GridView) view.findViewById(R.id.ages_grid_view);
        ageGridView.setAdapter(new AgeAdapter(getActivity(), R.layout.age_item, ages));
        ageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AgeGroup ageGridItem = (AgeGroup) parent.getItemAtPosition(position);
                // A tap toggles the item: a selected one loses its pattern and highlight, and an
                // unselected one gains them. remove() drops one equal string, so an age tapped on
                // and then off leaves the list as it was.
                if (ageGridItem.isClicked()) {
                    arrayListValuesAges.remove("%" + (ageGridItem.getAge()) + "%");
                    v.setBackgroundResource(R.color.full_transparent);
                    ageGridItem.setClicked(false);
                } else {
                    arrayListValuesAges.add("%" + (ageGridItem.getAge()) + "%");
                    v.setBackgroundResource(R.drawable.rounded_yellow_background);
                    ageGridItem.setClicked(true);
                }

            }
        });


        // Methods.getFilters builds the category items from the config's filters.
        filters = Methods.getFilters(((GridViewActivity) getActivity()).getConfig().getFilters());
        final GridView filterGridView = (GridView) view.findViewById(R.id.filters_grid_view);
        filterGridView.setAdapter(new FilterAdapter(getActivity(), R.layout.category_item, filters));
        filterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Filters filterGridItem = (Filters) parent.getItemAtPosition(position);
                if (filterGridItem.isClicked()) {
                    // Categories are keyed by getEnglishTitle() in their pattern, while the
                    // language is passed separately to the DAO queries.
                    arrayListValuesFilters.remove("%" + (filterGridItem.getEnglishTitle()) + "%");
                    v.setBackgroundResource(R.color.full_transparent);
                    filterGridItem.setClicked(false);
                } else {
                    arrayListValuesFilters.add("%" + (filterGridItem.getEnglishTitle()) + "%");
                    v.setBackgroundResource(R.drawable.rounded_yellow_background);
                    filterGridItem.setClicked(true);
                }

            }
        });

        partners = ((GridViewActivity) getActivity()).getConfig().getPartners();
        GridView partnerGridView = (GridView) view.findViewById(R.id.partners_grid_view);
        partnerGridView.setAdapter(new FilterPartnerAdapter(getActivity(), R.layout.partner_item, partners));
        partnerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Partner partnerGridItem = (Partner) parent.getItemAtPosition(position);
                // Partner taps only flip the flag and the highlight; which partners are excluded
                // is worked out from the flags when the filter is applied.
                if (partnerGridItem.isClicked()) {
                    v.setBackgroundResource(R.color.full_transparent);
                    partnerGridItem.setClicked(false);
                } else {
                    v.setBackgroundResource(R.drawable.rounded_yellow_background);
                    partnerGridItem.setClicked(true);
                }

            }
        });

        Button applyFilterButton = (Button) view.findViewById(R.id.apply_filter_button);
        applyFilterButton.setOnTouchListener(this);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView selectAgeRangeTextView = (TextView) view.findViewById(R.id.select_age_range);
        TextView selectCategoriesTextView = (TextView) view.findViewById(R.id.select_categories);
        TextView selectPartnersTextView = (TextView) view.findViewById(R.id.select_partners);

        titleTextView.setTypeface(Methods.getTypeface(getActivity()));
        selectAgeRangeTextView.setTypeface(Methods.getTypeface(getActivity()));
        selectCategoriesTextView.setTypeface(Methods.getTypeface(getActivity()));
        selectPartnersTextView.setTypeface(Methods.getTypeface(getActivity()));
        applyFilterButton.setTypeface(Methods.getTypeface(getActivity()));

        // Sizes are in pixels: a base of 22 for the title or 18 for the other texts when the
        // portrait_only resource is true, else 18 or 14. Each base is multiplied by the host's
        // getRatio() and truncated to int. With a ratio of 1.5 and portrait_only true, the title
        // is 33 px and the rest are 27 px.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (getResources().getBoolean(R.bool.portrait_only)) ? (int) (((GridViewActivity) getActivity()).getRatio() * 22.0) : (int) (((GridViewActivity) getActivity()).getRatio() * 18.0));
        float textSize = (getResources().getBoolean(R.bool.portrait_only)) ? (int) (((GridViewActivity) getActivity()).getRatio() * 18.0) : (int) (((GridViewActivity) getActivity()).getRatio() * 14.0);
        selectAgeRangeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectCategoriesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectPartnersTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        applyFilterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return view;
    }

    /**
     * Builds the set of matching book ids off the main thread, loads those books, stores them in
     * App and hands their count to the host. Each tap on apply starts a new task.
     */
    private void applyFilterClicked() {
        // The chosen patterns are copied here, on the main thread, so that taps while the task runs
        // neither race its temporary fill nor are lost when it is undone.
        final List<String> valuesAges = new ArrayList<>(arrayListValuesAges);
        final List<String> valuesFilters = new ArrayList<>(arrayListValuesFilters);
        AsyncTask<Void, Void, List<GridItem>> gridBooksAsyncTask = new AsyncTask<Void, Void, List<GridItem>>() {

            @Override
            protected List<GridItem> doInBackground(Void... params) {
                // partnerSet collects books to exclude, filterSet books in a chosen category and
                // ageSet books in a chosen age group; the result is (filterSet ∩ ageSet) −
                // partnerSet.
                Set<Integer> partnerSet = new HashSet<>();
                Set<Integer> filterSet = new HashSet<>();
                Set<Integer> ageSet = new HashSet<>();

                // The partner patterns are rebuilt from the clicked flags on this background
                // thread, so each run starts from an empty list.
                arrayListValuesPartners.clear();
                // This counts unselected partners. When it equals the list size
                // nothing is selected (an empty list included), and no book is excluded.
                int unselectedPartners = 0;
                for (Partner partner : partners) {
                    if (!partner.isClicked())
                        unselectedPartners++;
                }
                if (unselectedPartners == partners.size()) {
                    // none selected
                } else {
                    // When some partners are selected, each unselected partner's id becomes a
                    // pattern. For example, with partners 3 and 5 and only 3 selected, only %5% is
                    // queried, and every book that query returns is dropped later, even one also
                    // linked to partner 3.
                    for (Partner partner : partners) {
                        if (!partner.isClicked()) {
                            arrayListValuesPartners.add("%" + partner.getId() + "%");
                        }
                    }
                }

                for (String partnerFilter : arrayListValuesPartners) {
                    partnerSet.addAll(App.getInstance().getDb().userDao().findBookPartnerFilter(partnerFilter));
                }

                boolean isFilter = false;
                // With no category chosen, every category's pattern is used, and isFilter also
                // adds the ids from the language-only findBookCategoryFilter overload to
                // filterSet.
                if (valuesFilters.size() == 0) {
                    for (Filters filter : filters) {
                        valuesFilters.add("%" + filter.getEnglishTitle() + "%");
                    }
                    isFilter = true;
                }
                // bookId  cat
                if (isFilter) {
                    filterSet.addAll(App.getInstance().getDb().userDao().findBookCategoryFilter(SharedPrefs.getLanguage()));
                }
                for (String categoryFilter : valuesFilters) {
                    filterSet.addAll(App.getInstance().getDb().userDao().findBookCategoryFilter(SharedPrefs.getLanguage(), categoryFilter));
                }

                boolean isAge = false;
                // Likewise, when no age is chosen, the pattern of every age group in the config is
                // queried.
                if (valuesAges.size() == 0) {
                    for (AgeGroup age : ages) {
                        valuesAges.add("%" + age.getAge() + "%");
                    }
                    isAge = true;
                }

                //bookId age
                for (String age : valuesAges) {
                    ageSet.addAll(App.getInstance().getDb().userDao().findBookAgeFilter(SharedPrefs.getLanguage(), age));
                }

                //Cat És age metszete
                Set<Integer> intersection = new HashSet<>();

                // Each id found in both sets is kept, comparing every age id against every
                // category id.
                for (Integer ageBook : ageSet) {
                    for (Integer catBook : filterSet) {
                        if (ageBook.equals(catBook)) {
                            intersection.add(ageBook);
                        }
                    }
                }
                // Books of unselected partners are removed last; with no partner selected,
                // partnerSet is empty and nothing is removed.
                intersection.removeAll(partnerSet);
                // The temporary fill of this run's copies is undone, as before.
                if (isFilter)
                    valuesFilters.clear();
                if (isAge)
                    valuesAges.clear();

                // load the books in batches of ids
                int iteration = 0;
                Set<Integer> batchIds = new HashSet<>();
                List<List<GridItem>> batches = new ArrayList<>();
                for (Integer bookId : intersection) {
                    batchIds.add(bookId);
                    iteration++;
                    // A batch is sent once it holds 101 ids, because iteration is counted after
                    // the add and the test is > 100. For example, 250 ids load as 101, then 101,
                    // then the remaining 48 after the loop.
                    if (iteration > 100) {
                        batches.add(App.getInstance().getDb().userDao().findBooksByIds(SharedPrefs.getLanguage(), new ArrayList<Integer>(batchIds)));
                        iteration = 0;
                        batchIds.clear();
                    }
                }
                // Sends the last partial batch; with no matching id, no query runs and the result
                // is an empty list.
                if (batchIds.size() > 0)
                    batches.add(App.getInstance().getDb().userDao().findBooksByIds(SharedPrefs.getLanguage(), new ArrayList<Integer>(batchIds)));
                // Batches are joined in the order they were loaded. The ids come from a HashSet,
                // so the book order follows its iteration order.
                List<GridItem> books = new ArrayList<>();
                for (List<GridItem> batch : batches) {
                    books.addAll(batch);
                }
                return books;
            }

            @Override
            protected void onPostExecute(List<GridItem> gridItems) {
                // The filter may have been closed, or its activity left, while the query ran.
                if (!isAdded()) {
                    return;
                }
                Bundle extras = new Bundle();
                // The books go to App's shared store, and only their count travels in the Bundle
                // to the host's openPartnerPopUp, as a string under number_books.
                App.getInstance().setBooks(gridItems);
                extras.putString("number_books", Integer.toString(gridItems.size()));
                ((GridViewActivity) getActivity()).openPartnerPopUp(extras);
            }
        };
        gridBooksAsyncTask.execute();
    }

    /**
     * Hides the soft keyboard first, then removes this fragment with the four custom animations.
     * isAdded() keeps getActivity() non-null for both steps.
     */
    public void closeFragment() {
        if (isAdded()) {
            hideKeyboard();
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
     * Does nothing when no view has focus; otherwise it hides the input method for the focused
     * view's window.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN is consumed so the same view receives ACTION_UP. DOWN shows the pressed
        // look, UP restores it and acts, and CANCEL restores the look without acting. Other
        // actions, such as ACTION_MOVE, return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (v.getId()) {
                    case (R.id.back_button): {
                        ImageView b = (ImageView) v;
                        // SRC_ATOP applies the color filter only where the drawable already has
                        // pixels.
                        b.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case (R.id.apply_filter_button): {
                        Button b = (Button) v;
                        b.setBackgroundResource(R.drawable.button_blue_clicked);
                        break;
                    }
                    case (R.id.expand_image_view): {
                        ImageView b = (ImageView) v;
                        b.setImageResource(R.drawable.button_expand_pressed);
                        break;
                    }

                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                switch (v.getId()) {
                    case (R.id.back_button): {
                        ImageView b = (ImageView) v;
                        // The tint is cleared before the fragment closes.
                        b.getDrawable().clearColorFilter();
                        v.invalidate();
                        closeFragment();
                        break;
                    }
                    case (R.id.apply_filter_button): {
                        Button b = (Button) v;
                        b.setBackgroundResource(R.drawable.login_button_new);
                        // The button's normal background comes back before the background query
                        // starts.
                        applyFilterClicked();
                        break;
                    }
                    case (R.id.expand_image_view): {
                        ImageView b = (ImageView) v;
                        b.setImageResource(R.drawable.button_expand);
                        break;
                    }

                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                switch (v.getId()) {
                    case (R.id.back_button): {
                        ImageView b = (ImageView) v;
                        b.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case (R.id.apply_filter_button): {
                        Button b = (Button) v;
                        b.setBackgroundResource(R.drawable.login_button_new);
                        break;
                    }
                    case (R.id.expand_image_view): {
                        ImageView b = (ImageView) v;
                        b.setImageResource(R.drawable.button_expand);
                        break;
                    }

                }
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
