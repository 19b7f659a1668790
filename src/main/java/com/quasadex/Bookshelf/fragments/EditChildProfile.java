/*
 * Edits an existing child profile that arrives in the fragment arguments, then sends the result to
 * the server. onCreateView builds the form: a name field, boy and girl toggles, four avatar
 * images, a birthday label and a grid of category filters. onResume fills the form once from the
 * stored child. onTouch handles pressed looks and selection for each tappable view, and the done
 * button saves. The gender and avatar boolean flags and the clicked flags on the filters list are
 * the state that getAvatarString, getCategoriesPreferences and setNewData read back to build the
 * updated ChildModel. On success the host GridViewActivity is told and the fragment removes
 * itself.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.tinydb.TinyDB;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.FilterAdapter;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.Gender;
import com.quasadex.Bookshelf.models.ReadLevelMethodology;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is the touch listener for the back button, both gender toggles, the four avatars,
 * both birthday views and the done button, so onTouch tells them apart by view id. The filter grid
 * uses an item click listener and the name field uses a TextWatcher instead.
 */
public class EditChildProfile extends Fragment implements View.OnTouchListener {
    private EditText nameEditText;
    private TextView boyTextView;
    private TextView girlTextView;
    private TextView selectBirthday;
    private ImageView avatarOneImageView;
    private ImageView avatarTwoImageView;
    private ImageView avatarThreeImageView;
    private ImageView avatarFourImageView;
    /**
     * The child being edited, read from the arguments. Its id is copied into the new model so the
     * update refers to the same child.
     */
    private ChildModel childModel;
    /**
     * Filled only by getValues and read by setNewData, so getValues must run first.
     */
    private String name;
    /**
     * Set from the stored child in onResume or through setBirthday. getValues refuses to save
     * while it is null.
     */
    private Date birthday;
    /**
     * Built from the host's config in onCreateView. Each filter's clicked flag is the live
     * selection that getCategoriesPreferences reads when saving.
     */
    private List<Filters> filters;
    private FilterAdapter filterAdapter;
    /**
     * Both are false until a gender is set. Every place that sets one clears the other, so at most
     * one is true.
     */
    private boolean isBoyClicked = false;
    private boolean isGirlClicked = false;
    /**
     * All four start false, and every selecting branch sets exactly one to true. While all are
     * false, getAvatarString returns an empty string.
     */
    private boolean isAvatarOneClicked = false;
    private boolean isAvatarTwoClicked = false;
    private boolean isAvatarThreeClicked = false;
    private boolean isAvatarFourClicked = false;
    private ProgressBar progressBar;
    /**
     * Set once onResume has shown the stored child in the current view, so later resumes keep the
     * user's unsaved edits.
     */
    private boolean isChildShown;
    /**
     * Created in onCreateView and written only by getCategoriesPreferences.
     */
    TinyDB tinyDB;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_edit_child_profile, container, false);
        tinyDB=new TinyDB(getActivity());

        ImageView backButton = (ImageView) rootView.findViewById(R.id.back_button);
        backButton.setOnTouchListener(this);

        boyTextView = (TextView) rootView.findViewById(R.id.boy_text_view);
        boyTextView.setOnTouchListener(this);

        girlTextView = (TextView) rootView.findViewById(R.id.girl_text_view);
        girlTextView.setOnTouchListener(this);

        avatarOneImageView = (ImageView) rootView.findViewById(R.id.avatar_one_image_view);
        avatarOneImageView.setOnTouchListener(this);

        avatarTwoImageView = (ImageView) rootView.findViewById(R.id.avatar_two_image_view);
        avatarTwoImageView.setOnTouchListener(this);

        avatarThreeImageView = (ImageView) rootView.findViewById(R.id.avatar_three_image_view);
        avatarThreeImageView.setOnTouchListener(this);

        avatarFourImageView = (ImageView) rootView.findViewById(R.id.avatar_four_image_view);
        avatarFourImageView.setOnTouchListener(this);

        TextView selectCategories = (TextView) rootView.findViewById(R.id.select_categories);

        selectBirthday = (TextView) rootView.findViewById(R.id.select_birthday);
        selectBirthday.setOnTouchListener(this);

        TextView selectBirthdayTV = (TextView) rootView.findViewById(R.id.select_birthday_tv);
        selectBirthdayTV.setOnTouchListener(this);

        // The host must be a GridViewActivity; the cast throws ClassCastException with any other
        // activity. The filters are rebuilt for each new view, so earlier selections are not
        // carried over.
        filters = Methods.getFilters(((GridViewActivity) getActivity()).getConfig().getFilters());
        GridView filtersGridView = (GridView) rootView.findViewById(R.id.filters_grid_view);
        filterAdapter = new FilterAdapter(getActivity(), R.layout.categories_item_filter, filters);
        filtersGridView.setAdapter(filterAdapter);
        // Each tap flips the filter's clicked flag and the cell's background together. Only the
        // flag is saved, and the highlight just mirrors it.
        filtersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Filters filter = (Filters) parent.getItemAtPosition(position);
                if (filter.isClicked()) {
                    v.setBackgroundResource(R.color.full_transparent);
                    filter.setClicked(false);
                } else {
                    v.setBackgroundResource(R.color.quasadex_yellow);
                    filter.setClicked(true);
                }
            }
        });

        nameEditText = (EditText) rootView.findViewById(R.id.name_edit_text);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current text rather than the callback arguments, so the
                // background shows whether the name is empty after every edit, including the
                // setText in onResume.
                if (nameEditText.getText().toString().isEmpty()) {
                    nameEditText.setBackgroundResource(R.drawable.text_field_settings_negative);
                } else {
                    nameEditText.setBackgroundResource(R.drawable.text_field_settings_positive);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The arguments bundle must be set and hold the child under "child.model". Without a
        // bundle, getArguments returns null and this line throws.
        childModel = (ChildModel) getArguments().getSerializable("child.model");
        // Reset for each new view so that onResume fills the freshly inflated widgets again, for
        // example after the view has been recreated.
        isChildShown = false;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        doneButton.setOnTouchListener(this);

        girlTextView.setTypeface(Methods.getTypeface(getActivity()));
        boyTextView.setTypeface(Methods.getTypeface(getActivity()));
        nameEditText.setTypeface(Methods.getTypeface(getActivity()));
        selectBirthday.setTypeface(Methods.getTypeface(getActivity()));
        selectBirthdayTV.setTypeface(Methods.getTypeface(getActivity()));
        selectCategories.setTypeface(Methods.getTypeface(getActivity()));
        doneButton.setTypeface(Methods.getTypeface(getActivity()));

        // The base size is scaled by the host's ratio and truncated to whole pixels. For example,
        // a ratio of 1.3 in a portrait-only layout gives 22 × 1.3 = 28.6, which becomes 28 px; in
        // landscape it gives 14 × 1.3 = 18.2, which becomes 18 px.
        int textSize;
        if (getResources().getBoolean(R.bool.portrait_only)) {
            textSize = (int) (22.0 * ((GridViewActivity) getActivity()).getRatio());
        } else {
            textSize = (int) (14.0 * ((GridViewActivity) getActivity()).getRatio());
        }

        // The unit is pixels because textSize is already scaled to the screen; reading it as sp
        // would scale it a second time.
        girlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        boyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectBirthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectBirthdayTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectCategories.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return rootView;
    }

    /**
     * Called from the async update's success callback as well as the back button. isAdded guards against a
     * fragment that is already detached, whose getActivity would be null.
     */
    public void closeFragment() {
        if (isAdded()) {
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            // The four animations are, in order, for entering, exiting, pop-entering and
            // pop-exiting.
            fragTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // commit schedules the removal on the main thread rather than running it at once.
            fragTransaction.remove(this).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the form from the stored child only on the first resume after a new view, using
        // the flag that onCreateView cleared.
        if (childModel != null && !isChildShown) {
            isChildShown = true;
            nameEditText.setText(childModel.getName());
            // A gender other than MALE or FEMALE leaves both flags false and the avatar images
            // untouched. getValues will then ask for a gender before saving.
            if (childModel.getGender() == Gender.MALE) {
                boyTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                girlTextView.setBackgroundResource(R.drawable.transparent);
                isBoyClicked = true;
                isGirlClicked = false;
                // changeAvatars loads the matching image set before setAvatar highlights one of
                // them.
                changeAvatars(true);
            } else if (childModel.getGender() == Gender.FEMALE) {
                boyTextView.setBackgroundResource(R.drawable.transparent);
                girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                isBoyClicked = false;
                isGirlClicked = true;
                changeAvatars(false);
            }
            // This must come after the gender flags are set, because setAvatar chooses the boy or
            // girl names by isBoyClicked.
            setAvatar(childModel.getAvatar());
            // This only sets clicked flags and never clears them. It runs once for each view, on
            // the fresh filters that onCreateView built.
            setChildPreferences(childModel.getCategoriesPreference());
            // The stored birthday must be non-null here, because DateFormat.format throws on a
            // null date.
            birthday = childModel.getBirthday();
            // Uses the device's short date format for the user's locale. setBirthday uses the same
            // format, so the label looks alike on both paths.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
            selectBirthday.setText(dateFormat.format(birthday));
            selectBirthday.setTextColor(Methods.getColor(getActivity(),
                    R.color.quasadex_yellow));
        }
    }

    /**
     * Turns a stored avatar name back into the four flags and highlights. The boy names are
     * checked when isBoyClicked is set, and the girl names otherwise. For example, "avatar_boy_3"
     * with boy selected sets only the third flag and paints only the third image yellow. A null
     * name, or one from the other set, changes nothing.
     */
    public void setAvatar(String avatar) {
        if (avatar != null) {
            if (isBoyClicked) {
                switch (avatar) {
                    case "avatar_boy_1":
                        isAvatarOneClicked = true;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case "avatar_boy_2":
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = true;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case "avatar_boy_3":
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = true;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case "avatar_boy_4":
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = true;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                }
            } else {
                switch (avatar) {
                    case "avatar_girl_1":
                        isAvatarOneClicked = true;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case "avatar_girl_2":
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = true;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case "avatar_girl_3":
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = true;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case "avatar_girl_4":
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = true;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                }
            }
        }
    }

    /**
     * For each stored id, marks every filter whose id matches it. Ids that match no filter are
     * skipped, and a null list marks nothing. Either way, the list is handed back to the adapter
     * so the grid redraws with the current highlights.
     */
    private void setChildPreferences(ArrayList<Integer> categoryIds) {
        if (categoryIds != null) {
            for (Integer categoryId : categoryIds) {
                for (Filters filter : filters) {
                    if (categoryId == filter.getId()) {
                        filter.setClicked(true);
                    }
                }
            }
        }
        filterAdapter.setGridData(filters);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean getValues() {
        // Also stores the trimmed-free text in name, which setNewData reads. Whitespace counts as
        // a name because only emptiness is checked.
        name = nameEditText.getText().toString();
        // The checks run in order: name, then gender, then birthday. Only the first failure shows
        // a message. A missing birthday returns false without any message.
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_type_name),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isBoyClicked && !isGirlClicked) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_gender),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return birthday != null;
    }

    /**
     * Collects the ids and English titles of the clicked filters, in filter list order. The ids
     * become the saved preference. The titles are written on each call, in ArrayList.toString
     * form: two selected filters titled Art and Music give "[Art, Music]", and no selection gives
     * "[]".
     */
    private ArrayList<Integer> getCategoriesPreferences() {
        ArrayList<Integer> preferences = new ArrayList<>();
        ArrayList<String> preferencesString = new ArrayList<>();
        for (Filters filter : filters) {
            if (filter.isClicked()) {
                preferences.add(filter.getId());
                preferencesString.add(filter.getEnglishTitle());
            }
        }

        // English titles of the selected filters are stored locally
        tinyDB.putString("filters",preferencesString.toString());
        return preferences;
    }

    /**
     * Call this only after getValues has returned true, since it relies on name, birthday and one
     * gender flag. Any state without the boy flag is saved as FEMALE. The read level method is
     * always AGE and the school is always empty. Calling it also rewrites the stored filter titles
     * through getCategoriesPreferences.
     */
    public ChildModel setNewData() {
        ChildModel newChildModel = new ChildModel();
        newChildModel.setName(name);
        if (isBoyClicked) {
            newChildModel.setGender(Gender.MALE);
        } else {
            newChildModel.setGender(Gender.FEMALE);
        }
        newChildModel.setBirthday(birthday);
        newChildModel.setAvatar(getAvatarString());
        newChildModel.setCategoriesPreference(getCategoriesPreferences());
        newChildModel.setReadLevelMethodology(ReadLevelMethodology.AGE);
        newChildModel.setSchool("");
        // childModel must be non-null here. It is only set from the arguments in onCreateView.
        newChildModel.setId(childModel.getId());
        return newChildModel;
    }

    /**
     * The reverse of setAvatar: the gender flag picks the name set and the first true avatar flag
     * picks the number. If no avatar flag is set, it returns an empty string for either gender.
     */
    public String getAvatarString() {
        if (isBoyClicked) {
            if (isAvatarOneClicked) {
                return "avatar_boy_1";
            } else if (isAvatarTwoClicked) {
                return "avatar_boy_2";
            } else if (isAvatarThreeClicked) {
                return "avatar_boy_3";
            } else if (isAvatarFourClicked) {
                return "avatar_boy_4";
            } else {
                return "";
            }
        } else {
            if (isAvatarOneClicked) {
                return "avatar_girl_1";
            } else if (isAvatarTwoClicked) {
                return "avatar_girl_2";
            } else if (isAvatarThreeClicked) {
                return "avatar_girl_3";
            } else if (isAvatarFourClicked) {
                return "avatar_girl_4";
            } else {
                return "";
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.back_button:
                        ImageView iv = (ImageView) v;
                        // Tints the back icon while it is pressed. The tint is cleared on
                        // ACTION_UP.
                        iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        iv.invalidate();
                        break;
                    case R.id.avatar_one_image_view:
                        // Only the background changes on press. The selection flags are not
                        // touched until ACTION_UP, so a cancelled press does not change the saved
                        // avatar.
                        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                    case R.id.avatar_two_image_view:
                        avatarTwoImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                    case R.id.avatar_three_image_view:
                        avatarThreeImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                    case R.id.avatar_four_image_view:
                        avatarFourImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                    case R.id.boy_text_view:
                        boyTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        break;
                    case R.id.girl_text_view:
                        girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        break;
                    case R.id.done_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                }
                break;
            // Repaints each view from its flag so an aborted press leaves no highlight on an item
            // that is not selected.
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.back_button:
                        ImageView iv = (ImageView) v;
                        iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        iv.invalidate();
                        break;
                    case R.id.avatar_one_image_view:
                        if (isAvatarOneClicked) {
                            avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        } else {
                            avatarOneImageView.setBackgroundResource(R.color.white);
                        }
                        break;
                    case R.id.avatar_two_image_view:
                        if (isAvatarTwoClicked) {
                            avatarTwoImageView.setBackgroundResource(R.color.quasadex_yellow);
                        } else {
                            avatarTwoImageView.setBackgroundResource(R.color.white);
                        }
                        break;
                    case R.id.avatar_three_image_view:
                        if (isAvatarThreeClicked) {
                            avatarThreeImageView.setBackgroundResource(R.color.quasadex_yellow);
                        } else {
                            avatarThreeImageView.setBackgroundResource(R.color.white);
                        }
                        break;
                    case R.id.avatar_four_image_view:
                        if (isAvatarFourClicked) {
                            avatarFourImageView.setBackgroundResource(R.color.quasadex_yellow);
                        } else {
                            avatarFourImageView.setBackgroundResource(R.color.white);
                        }
                        break;
                    case R.id.boy_text_view:
                        if (isBoyClicked) {
                            boyTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        } else {
                            boyTextView.setBackgroundResource(R.drawable.transparent);
                        }
                        break;
                    case R.id.girl_text_view:
                        if (isGirlClicked) {
                            girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        } else {
                            girlTextView.setBackgroundResource(R.drawable.transparent);
                        }
                        break;
                    case R.id.done_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.back_button:
                        ImageView iv = (ImageView) v;
                        iv.getDrawable().clearColorFilter();
                        iv.invalidate();
                        // The tint is cleared before the fragment is removed, then closeFragment
                        // does the removal.
                        closeFragment();
                        break;
                    case R.id.avatar_one_image_view:
                        isAvatarOneClicked = true;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case R.id.avatar_two_image_view:
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = true;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case R.id.avatar_three_image_view:
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = true;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case R.id.avatar_four_image_view:
                        isAvatarOneClicked = false;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = true;
                        avatarOneImageView.setBackgroundResource(R.color.white);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.quasadex_yellow);
                        break;
                    // Choosing a gender swaps the image set and always resets the selection to the
                    // first avatar, even when the same gender is tapped again. This keeps the
                    // avatar flags and getAvatarString within the chosen gender's names.
                    case R.id.boy_text_view:
                        isBoyClicked = true;
                        isGirlClicked = false;
                        boyTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        girlTextView.setBackgroundResource(R.drawable.transparent);

                        changeAvatars(true);

                        isAvatarOneClicked = true;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    case R.id.girl_text_view:
                        isBoyClicked = false;
                        isGirlClicked = true;
                        girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        boyTextView.setBackgroundResource(R.drawable.transparent);

                        changeAvatars(false);

                        isAvatarOneClicked = true;
                        isAvatarTwoClicked = false;
                        isAvatarThreeClicked = false;
                        isAvatarFourClicked = false;
                        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
                        avatarTwoImageView.setBackgroundResource(R.color.white);
                        avatarThreeImageView.setBackgroundResource(R.color.white);
                        avatarFourImageView.setBackgroundResource(R.color.white);
                        break;
                    // Both birthday views open the same DatePickerFragment on the activity's
                    // fragment manager.
                    case R.id.select_birthday_tv:
                        DialogFragment newFragment = new DatePickerFragment();
                        newFragment.show(getActivity().getSupportFragmentManager(), "tag");
                        break;
                    case R.id.select_birthday:
                        newFragment = new DatePickerFragment();
                        newFragment.show(getActivity().getSupportFragmentManager(), "tag");
                        break;
                    case R.id.done_button:
                        // Restores the unpressed look first, because ACTION_UP does not pass
                        // through the cancel branch.
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        // Nothing is sent unless validation passes. setNewData builds the payload,
                        // and writes the filter titles, before the request starts.
                        if (getValues()) {
                            ApiService.updateChild(setNewData(),
                                    new DataCallback<ChildModel>() {
                                        @Override
                                        public void success(@Nullable ChildModel model) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            if (getActivity() != null) {
                                                ((GridViewActivity) getActivity()).setEditedChild();
                                            }
                                            closeFragment();
                                        }

                                        @Override
                                        public void failure(Throwable throwable) {
                                            // A failed update shows its message and keeps the
                                            // editor open with the edits, so the user can tap done
                                            // again.
                                            progressBar.setVisibility(View.INVISIBLE);
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Only the images are swapped. The flags and backgrounds stay as they were, so callers set the
     * selection afterwards, as onResume and the gender taps do.
     */
    private void changeAvatars(boolean isBoy) {
        if (isBoy) {
            avatarOneImageView.setImageResource(R.drawable.avatar_boy_1);
            avatarTwoImageView.setImageResource(R.drawable.avatar_boy_2);
            avatarThreeImageView.setImageResource(R.drawable.avatar_boy_3);
            avatarFourImageView.setImageResource(R.drawable.avatar_boy_4);
        } else {
            avatarOneImageView.setImageResource(R.drawable.avatar_girl_1);
            avatarTwoImageView.setImageResource(R.drawable.avatar_girl_2);
            avatarThreeImageView.setImageResource(R.drawable.avatar_girl_3);
            avatarFourImageView.setImageResource(R.drawable.avatar_girl_4);
        }
    }

    /**
     * Needs the view already created and the fragment attached to its activity, because it uses
     * selectBirthday and getActivity. The date must be non-null for format to succeed. Once
     * called, getValues can pass its birthday check.
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
        selectBirthday.setText(dateFormat.format(birthday));
        selectBirthday.setTextColor(Methods.getColor(getActivity(),
                R.color.quasadex_yellow));
    }
}
