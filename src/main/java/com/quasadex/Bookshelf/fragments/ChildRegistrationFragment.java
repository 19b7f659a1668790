/*
 * Collects a new child's profile (name, gender, one of four avatars, a birthday and at least one
 * reading category) and sends it to the server through ApiService. Every control reports to the
 * one onTouch handler, which shows a pressed look on ACTION_DOWN, restores the committed look on
 * ACTION_CANCEL and applies the choice on ACTION_UP. The boolean flags hold the real selection;
 * the backgrounds only mirror them. The Done button runs getValues to validate, then setNewData to
 * build a ChildModel from the flags, the typed name and the Filters list, whose clicked state the
 * category grid shares. A chosen birthday reaches the form through setBirthday, and closeFragment
 * resets the form before removing the fragment.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One touch listener serves every interactive view. onTouch tells the views apart by their ids, so
 * a new control needs a case in each action branch it should react to.
 */
public class ChildRegistrationFragment extends Fragment implements View.OnTouchListener {

    /**
     * selectBirthday is both a button that opens the date picker and the label that shows the
     * chosen date.
     */
    private TextView boyTextView, girlTextView, selectBirthday;
    private ImageView avatarOneImageView, avatarTwoImageView, avatarThreeImageView, avatarFourImageView;
    private EditText nameEditText;
    /**
     * Stored by getValues and read by setNewData, so setNewData gives a correct name only after a
     * successful getValues.
     */
    private String name;
    /**
     * A null birthday means none has been picked yet; getValues rejects null, and onResume and
     * resetData put it back to null.
     */
    private Date birthday;
    /**
     * The handlers set exactly one flag of the gender pair and one of the avatar four. setNewData
     * and getAvatarString read only isBoyClicked, so anything other than boy counts as girl;
     * isGirlClicked only decides the look restored on cancel.
     */
    private boolean isBoyClicked, isGirlClicked, isAvatarOneClicked, isAvatarTwoClicked, isAvatarThreeClicked, isAvatarFourClicked;
    /**
     * The clicked state lives on the Filters objects themselves. The grid listener,
     * isCategoryClicked, getCategoriesPreferences and onResume all read or write these same
     * objects.
     */
    private List<Filters> filters;
    private ProgressBar progressBar;
    /**
     * Set by the first onResume of the current view, so later resumes keep what the user entered.
     */
    private boolean isFormReset;
    /**
     * Created again for each view in onCreateView; getCategoriesPreferences writes to it.
     */
    TinyDB tinyDB;


    /**
     * The defaults preselect girl and the first avatar, the same state resetData restores.
     * isBoyClicked keeps Java's default of false.
     */
    public ChildRegistrationFragment() {
        isGirlClicked = true;
        isAvatarOneClicked = true;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_child_registration, container, false);
        tinyDB=new TinyDB(getActivity());
        // Cleared for each new view, so the first onResume after this wipes any choices left from
        // an earlier view.
        isFormReset = false;
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnTouchListener(this);

        boyTextView = (TextView) view.findViewById(R.id.boy_text_view);
        boyTextView.setOnTouchListener(this);

        girlTextView = (TextView) view.findViewById(R.id.girl_text_view);
        girlTextView.setOnTouchListener(this);

        TextView selectCategoriesTextView = (TextView) view.findViewById(R.id.select_categories);

        avatarOneImageView = (ImageView) view.findViewById(R.id.avatar_one_image_view);
        avatarOneImageView.setOnTouchListener(this);

        avatarTwoImageView = (ImageView) view.findViewById(R.id.avatar_two_image_view);
        avatarTwoImageView.setOnTouchListener(this);

        avatarThreeImageView = (ImageView) view.findViewById(R.id.avatar_three_image_view);
        avatarThreeImageView.setOnTouchListener(this);

        avatarFourImageView = (ImageView) view.findViewById(R.id.avatar_four_image_view);
        avatarFourImageView.setOnTouchListener(this);

        // The casts assume the host is always a GridViewActivity; any other host throws
        // ClassCastException here and in the font-size step.
        filters = Methods.getFilters(((GridViewActivity) getActivity()).getConfig().getFilters());
        GridView gridView = (GridView) view.findViewById(R.id.filters_grid_view);
        gridView.setAdapter(new FilterAdapter(getActivity(), R.layout.categories_item_filter, filters));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each tap flips both the item's clicked flag and the cell's background, so the
                // two stay in step while this listener is the only thing that changes them.
                Filters filter = (Filters) adapterView.getItemAtPosition(i);
                if (filter.isClicked()) {
                    view.setBackgroundResource(R.color.full_transparent);
                    filter.setClicked(false);
                } else {
                    view.setBackgroundResource(R.color.quasadex_yellow);
                    filter.setClicked(true);
                }
            }
        });

        selectBirthday = (TextView) view.findViewById(R.id.select_birthday);
        selectBirthday.setOnTouchListener(this);

        // The label beside the birthday value also takes touches, and its ACTION_UP opens the same
        // date picker as selectBirthday.
        TextView selectBirthdayTvTextView = (TextView) view.findViewById(R.id.select_birthday_tv);
        selectBirthdayTvTextView.setOnTouchListener(this);

        Button doneButton = (Button) view.findViewById(R.id.done_button);
        doneButton.setOnTouchListener(this);

        nameEditText = (EditText) view.findViewById(R.id.name_edit_text);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This reads the field instead of s. An empty field gets the negative background
                // and any content gets the positive one, spaces included. Typing "A" and deleting
                // it goes positive, then negative.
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

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        //setting font type
        girlTextView.setTypeface(Methods.getTypeface(getActivity()));
        boyTextView.setTypeface(Methods.getTypeface(getActivity()));
        nameEditText.setTypeface(Methods.getTypeface(getActivity()));
        selectBirthday.setTypeface(Methods.getTypeface(getActivity()));
        selectBirthdayTvTextView.setTypeface(Methods.getTypeface(getActivity()));
        selectCategoriesTextView.setTypeface(Methods.getTypeface(getActivity()));
        doneButton.setTypeface(Methods.getTypeface(getActivity()));

        //setting font size
        int textSize;
        // portrait_only picks the base size: 22 when true, 16 otherwise, scaled by the activity's
        // ratio and truncated. With a ratio of 1.5 that gives 33 or 24. The sizes below are raw
        // pixels (COMPLEX_UNIT_PX), so no further density scaling applies.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            textSize = (int) (22d * ((GridViewActivity) getActivity()).getRatio());
        } else {
            textSize = (int) (16d * ((GridViewActivity) getActivity()).getRatio());
        }
        girlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        boyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectBirthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectBirthdayTvTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectCategoriesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return view;
    }

    /**
     * The first resume of each view drops the avatar choice back to the first, clears the birthday
     * and unselects every category, so a reopened form starts empty; later resumes keep the
     * user's choices. filters is already set because onCreateView runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFormReset) {
            return;
        }
        // Set before the reset so returning from the date picker or another screen does not wipe
        // the form again. A new view resets it to false.
        isFormReset = true;
        isAvatarOneClicked = true;
        isAvatarTwoClicked = false;
        isAvatarThreeClicked = false;
        isAvatarFourClicked = false;
        birthday = null;
        // Only the flags are cleared here; cell backgrounds change only through the grid's item
        // listener.
        for (Filters filter : filters) {
            filter.setClicked(false);
        }
    }

    /**
     * The isAdded check keeps getActivity from being null when the fragment is already detached,
     * for example after a second tap. Removal runs through an asynchronous commit with the exit
     * animation.
     */
    public void closeFragment() {
        if (isAdded()) {
            resetData();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            transaction.remove(this).commit();
        }
    }

    /**
     * The checks run in order (name, birthday, category). The first failure shows one toast and
     * returns false, so the user sees one problem at a time. It also stores the typed name for
     * setNewData as a side effect.
     */
    public boolean getValues() {

        name = nameEditText.getText().toString();

        if (name.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_type_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (birthday == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_birthday), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!isCategoryClicked()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns true at the first clicked filter. An empty filters list always gives false, which
     * makes the form impossible to submit.
     */
    private boolean isCategoryClicked() {
        for (Filters filter : filters) {
            if (filter.isClicked()) return true;
        }

        return false;
    }

    /**
     * Call only after getValues returns true, since name comes from that call. Each call also
     * overwrites the "filters" entry in TinyDB through getCategoriesPreferences.
     */
    public ChildModel setNewData() {
        ChildModel childModel = new ChildModel();
        childModel.setName(name);
        // Gender depends only on isBoyClicked, so the default girl state, or any state where boy
        // is not set, becomes FEMALE.
        if (isBoyClicked) {
            childModel.setGender(Gender.MALE);
        } else {
            childModel.setGender(Gender.FEMALE);
        }
        childModel.setBirthday(birthday);
        childModel.setAvatar(getAvatarString());
        childModel.setCategoriesPreference(getCategoriesPreferences());
        // The reading-level method is always AGE for a child created from this form.
        childModel.setReadLevelMethodology(ReadLevelMethodology.AGE);
        //set an empty string
        childModel.setSchool("");

        return childModel;
    }

    /**
     * Builds the stored avatar key from gender plus the first set avatar flag, checked in order
     * one to four. Boy with avatar three gives "avatar_boy_3". If no flag is set, the result stays
     * the empty string. The keys follow the drawable names that changeAvatars shows.
     */
    public String getAvatarString() {
        String avatar = "";
        if (isBoyClicked) {
            if (isAvatarOneClicked) {
                avatar = "avatar_boy_1";
            } else if (isAvatarTwoClicked) {
                avatar = "avatar_boy_2";
            } else if (isAvatarThreeClicked) {
                avatar = "avatar_boy_3";
            } else if (isAvatarFourClicked) {
                avatar = "avatar_boy_4";
            }
        } else {
            if (isAvatarOneClicked) {
                avatar = "avatar_girl_1";
            } else if (isAvatarTwoClicked) {
                avatar = "avatar_girl_2";
            } else if (isAvatarThreeClicked) {
                avatar = "avatar_girl_3";
            } else if (isAvatarFourClicked) {
                avatar = "avatar_girl_4";
            }
        }

        return avatar;
    }

    /**
     * Returns the ids of clicked filters in list order. The English titles go to TinyDB under
     * "filters" as ArrayList.toString, so titles A and B are saved as "[A, B]" and no selection as
     * "[]". The previous value is replaced each time.
     */
    private ArrayList<Integer> getCategoriesPreferences() {
        ArrayList<Integer> filterIds = new ArrayList<>();
        ArrayList<String> filterEnglish= new ArrayList<>();
        for (Filters filter : filters) {
            if (filter.isClicked()) {
                filterIds.add(filter.getId());
                filterEnglish.add(filter.getEnglishTitle());

            }
        }
        tinyDB.putString("filters",filterEnglish.toString());
        return filterIds;
    }

    /**
     * Puts gender, avatar, name and birthday back to the constructor's defaults, with the matching
     * backgrounds and girl images. Category flags are left to onResume on the next view. It
     * touches the views, so it needs a created view.
     */
    public void resetData() {

        isGirlClicked = true;
        isBoyClicked = false;
        girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
        boyTextView.setBackgroundResource(R.drawable.transparent);

        isAvatarOneClicked = true;
        isAvatarTwoClicked = false;
        isAvatarThreeClicked = false;
        isAvatarFourClicked = false;
        avatarOneImageView.setBackgroundResource(R.color.quasadex_yellow);
        avatarTwoImageView.setBackgroundResource(R.color.white);
        avatarThreeImageView.setBackgroundResource(R.color.white);
        avatarFourImageView.setBackgroundResource(R.color.white);
        changeAvatars(false);

        // Clearing the text fires onTextChanged, which switches the field to the negative
        // background.
        nameEditText.setText("");
        nameEditText.setOnFocusChangeListener(null);
        birthday = null;
        // Only the text goes back to the placeholder; setBirthday's yellow text colour stays until
        // the view is recreated.
        selectBirthday.setText(getString(R.string.set_birthday));

    }

    /**
     * Returns true for down, cancel and up so the view keeps getting the rest of the gesture; any
     * other action, such as MOVE, returns false. ACTION_UP commits without checking where the
     * finger was lifted.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            // Down only paints the pressed look and leaves every flag unchanged, so a cancelled
            // gesture can be undone from the flags.
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.back_button:
                        ImageView imageView = (ImageView) v;
                        // SRC_ATOP limits the tint to the icon's own opaque pixels; invalidate
                        // redraws with it.
                        imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;

                    case R.id.girl_text_view:
                        girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        break;

                    case R.id.boy_text_view:
                        boyTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        break;

                    case R.id.avatar_one_image_view:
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

                    case R.id.done_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                }
                break;

            // Cancel repaints each view from its committed flag, dropping the pressed look from
            // ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.girl_text_view:
                        if (isGirlClicked) {
                            girlTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        } else {
                            girlTextView.setBackgroundResource(R.drawable.transparent);
                        }
                        break;

                    case R.id.boy_text_view:
                        if (isBoyClicked) {
                            boyTextView.setBackgroundResource(R.drawable.rounded_yellow_background);
                        } else {
                            boyTextView.setBackgroundResource(R.drawable.transparent);
                        }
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

                    case R.id.back_button:
                        ImageView imageView = (ImageView) v;
                        imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;

                    case R.id.done_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                }
                break;

            // Up commits the choice: the flags change first or together with the backgrounds that
            // mirror them.
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.back_button:

                        ImageView imageView = (ImageView) v;
                        // The tint from ACTION_DOWN is removed before the fragment closes.
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();

                        closeFragment();
                        break;

                    // Choosing a gender swaps in that gender's avatar images and resets the choice
                    // to avatar one, even when the same gender is tapped again.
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

                    // Each avatar case sets exactly one flag and paints only that image yellow,
                    // keeping the one-of-four rule getAvatarString relies on.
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


                    // The pressed look is cleared first, so a failed validation still leaves the
                    // button in its normal state.
                    case R.id.done_button:
                        Button button = (Button) v;
                        button.setBackgroundResource(R.drawable.rounded_red_button);
                        if (getValues()) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The callbacks may run after the form is closed. Both hide the
                            // progress bar and then check getActivity before using the host.
                            ApiService.createChild(setNewData(), new DataCallback<ChildModel>() {
                                @Override
                                public void success(@Nullable ChildModel childModel) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // Nothing more to show once the user has closed the form.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((GridViewActivity) getActivity()).addNewChild();
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    AnotherChildDialog anotherChildDialog = AnotherChildDialog.newInstance(getString(R.string.do_you_want_another_child));
                                    anotherChildDialog.show(fragmentManager, "fragment_edit_name");


                                }

                                @Override
                                public void failure(Throwable cause) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    if (getActivity() != null) {
                                        // The server's failure message is shown as is; if the
                                        // fragment is detached, nothing is shown.
                                        Toast.makeText(getActivity(), cause.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                        break;

                    // A new picker is created on each tap and shown under the tag "tag" in the
                    // activity's fragment manager.
                    case R.id.select_birthday:
                        DialogFragment newFragment = new DatePickerFragment();
                        newFragment.show(getActivity().getSupportFragmentManager(), "tag");
                        break;

                    case R.id.select_birthday_tv:
                        DialogFragment newFragment1 = new DatePickerFragment();
                        newFragment1.show(getActivity().getSupportFragmentManager(), "tag");
                        break;
                }
                break;

            // Actions not handled above, such as ACTION_MOVE, are not consumed.
            default:
                return false;
        }

        return true;
    }

    /**
     * Only swaps the images. Callers set the avatar flags and backgrounds themselves.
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
     * Shows the date in the device's locale short date format and turns the label yellow to mark
     * it as chosen. It needs both an attached activity and a created view, because it uses
     * getActivity and selectBirthday.
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
        selectBirthday.setText(dateFormat.format(birthday));
        selectBirthday.setTextColor(Methods.getColor(getActivity(), R.color.quasadex_yellow));
    }
}
