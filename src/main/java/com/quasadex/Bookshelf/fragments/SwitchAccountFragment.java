/*
 * Shows the user's child profiles as swipeable pages and lets them pick one, edit one, or reach a
 * trailing "add another child" page. initView wires up the views, then getChildren fetches the
 * list from ApiService and setData rebuilds the pager, landing on the page held in jumpToPosition.
 * setEditedChild, addNewChild and deletedChild each set that position and then start a refetch.
 * Public getters expose the arrow and button views to other code. This fragment is the one touch
 * listener for all five controls: it shows the pressed look on touch-down and runs the matching
 * *Clicked method on release. Every method that reads the host casts it to GridViewActivity.
 */
package com.quasadex.Bookshelf.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.SectionsChildrenAdapter;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class SwitchAccountFragment extends Fragment implements View.OnTouchListener {
    private TextView selectAvatarTextView, selectChildTextView;
    private ImageView leftArrowImageView, rightArrowImageView;
    private Button editProfileButton, selectButton;


    private ViewPager viewPagerChildren;
    private SectionsChildrenAdapter sectionsChildrenAdapter;
    private ArrayList<ChildModel> arrayListChildren;


    private ProgressBar progressBar;

    /**
     * Page index that the next setData selects. setEditedChild, addNewChild and deletedChild set
     * it before a refetch, and onPause resets it to 0.
     */
    private int jumpToPosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_account, container, false);

        // initView also starts the first fetch, so the pager fills in once ApiService answers.
        initView(view);

        return view;
    }

    private void initView(View view) {
        selectAvatarTextView = (TextView) view.findViewById(R.id.select_avatar_text_view);
        selectChildTextView = (TextView) view.findViewById(R.id.select_child_text_view);
        ImageView backImageView = (ImageView) view.findViewById(R.id.back_button);
        backImageView.setOnTouchListener(this);
        leftArrowImageView = (ImageView) view.findViewById(R.id.left_arrow_image_view);
        leftArrowImageView.setOnTouchListener(this);
        rightArrowImageView = (ImageView) view.findViewById(R.id.right_arrow_image_view);
        rightArrowImageView.setOnTouchListener(this);
        editProfileButton = (Button) view.findViewById(R.id.edit_profile_button);
        editProfileButton.setOnTouchListener(this);
        selectButton = (Button) view.findViewById(R.id.select_button);
        selectButton.setOnTouchListener(this);
        arrayListChildren = new ArrayList<>();
        viewPagerChildren = (ViewPager) view.findViewById(R.id.pager_children);
        getChildren();
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        setTextSize();
        setTypeface();
    }

    private void setTextSize() {
        // Sizes scale with the host activity's ratio, and the int cast truncates. For example, a
        // ratio of 1.5 gives a 36 px title and 27 px body text, while a ratio of 1.1 gives 26 px
        // and 19 px. The cast throws if another activity hosts this fragment.
        int titleTextSize = (int)(24.0 * ((GridViewActivity)(getActivity())).getRatio());
        selectAvatarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        int textSize = (int)(18.0 * ((GridViewActivity)(getActivity())).getRatio());
        selectChildTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editProfileButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setTypeface() {
        selectAvatarTextView.setTypeface(Methods.getTypeface(getActivity()));
        selectChildTextView.setTypeface(Methods.getTypeface(getActivity()));
        editProfileButton.setTypeface(Methods.getTypeface(getActivity()));
        selectButton.setTypeface(Methods.getTypeface(getActivity()));
    }

    /**
     * The isAdded check keeps getActivity from being null once the fragment is detached. The
     * removal is not added to the back stack, so Back does not bring the fragment back.
     */
    public void closeFragment() {
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }
    }

    /**
     * Changes only the in-memory model on the current page and redraws the pages; nothing is
     * refetched here.
     */
    public void setAvatar(String avatar) {
        arrayListChildren.get(viewPagerChildren.getCurrentItem()).setAvatar(avatar);
        sectionsChildrenAdapter.notifyDataSetChanged();
    }

    public void setEditedChild() {
        // Keeps the pager on the same child once the refetch lands.
        jumpToPosition = viewPagerChildren.getCurrentItem();
        getChildren();
    }

    public void addNewChild() {
        // Taken before the refetch, size - 1 is the index of the add-another-child page. For
        // example, 2 children plus the placeholder gives 2, and after a refetch with 3 children,
        // index 2 is the third child rather than the placeholder.
        jumpToPosition = (arrayListChildren.size() - 1);
        getChildren();
    }

    public void deletedChild() {
        jumpToPosition = 0;
        getChildren();
    }

    /**
     * Replaces the list with the fetched children, or with none when the result is null. After
     * this the list always has at least one page, and its last index is always the placeholder.
     */
    public void setData(ArrayList<ChildModel> childModels) {
        progressBar.setVisibility(View.INVISIBLE);
        arrayListChildren.clear();
        if (childModels != null) {
            arrayListChildren.addAll(childModels);
        }
        if (viewPagerChildren != null) {
            editProfileButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            // The placeholder page is what the user swipes to in order to add another child.
            arrayListChildren.add(new ChildModel(getResources().getString(R.string.add_another_child), "monster_negative", null, null, "", null));
            // A new adapter is built on each load because it takes the page count at construction.
            sectionsChildrenAdapter = new SectionsChildrenAdapter(getChildFragmentManager(), arrayListChildren.size(), arrayListChildren);
            viewPagerChildren.setAdapter(sectionsChildrenAdapter);
            // Keeps up to three pages on each side alive, and with clipToPadding off, neighbouring
            // pages can be drawn in the pager's padding.
            viewPagerChildren.setOffscreenPageLimit(3);
            viewPagerChildren.setClipToPadding(false);
            // ViewPager clamps an out-of-range index, so a stale jumpToPosition lands on the
            // nearest end page.
            viewPagerChildren.setCurrentItem(jumpToPosition);
        }
    }

    /**
     * Each call sends a new request. Results that arrive after the fragment is detached are
     * dropped by the isAdded check, so setData never runs without an attached activity.
     */
    public void getChildren() {
        ApiService.getChildren(new DataCallback<ArrayList<ChildModel>>() {
            @Override
            public void success(@Nullable ArrayList<ChildModel> childModels) {
                if (isAdded()) {
                    setData(childModels);
                }

            }

            @Override
            public void failure(Throwable error) {
                if (getActivity() != null) {
                    // A timeout shows a toast and calls getChildren again, which repeats on every
                    // further timeout. Other errors only show a toast.
                    if (error instanceof SocketTimeoutException) {
                        Toast.makeText(getActivity(), "Socket Time out. Retrying", Toast.LENGTH_SHORT).show();
                        getChildren();
                    } else {
                        Toast.makeText(getActivity(), "There was an error", Toast.LENGTH_SHORT).show();
                    }
                }
                // Hidden whether or not an activity is attached, which lets the edit and select
                // guards pass again after a failure.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    public ImageView getRightArrowImageView() {
        return rightArrowImageView;
    }

    public ImageView getLeftArrowImageView() {
        return leftArrowImageView;
    }

    public Button getEditProfileButton() {
        return editProfileButton;
    }

    public Button getSelectButton() {
        return selectButton;
    }

    public void backImageViewClicked() {
        closeFragment();
    }

    public void leftArrowImageViewClicked() {
        // Relies on ViewPager clamping, so pressing left on the first page, or right on the
        // placeholder page, leaves the pager where it is.
        viewPagerChildren.setCurrentItem(viewPagerChildren.getCurrentItem() - 1);
    }

    public void rightArrowImageViewClicked() {
        viewPagerChildren.setCurrentItem(viewPagerChildren.getCurrentItem() + 1);
    }

    public void editProfileButtonClicked() {
        // While the progress bar is visible, the tap is ignored. The size check does not exclude
        // the placeholder page, so its model can be handed to openEditChildProfile.
        if (progressBar.getVisibility() != View.VISIBLE && arrayListChildren.size() > 0) {
            ((GridViewActivity) getActivity()).openEditChildProfile(arrayListChildren.get(viewPagerChildren.getCurrentItem()));
        }
    }

    public void selectButtonClicked() {
        // The order is: persist the chosen child, show its avatar, close this screen, refresh
        // settings, then broadcast login.fragment.closed to any registered receiver.
        if (progressBar.getVisibility() != View.VISIBLE && arrayListChildren.size() > 0) {
            SharedPrefs.saveLocalChild(arrayListChildren.get(viewPagerChildren.getCurrentItem()));
            ((GridViewActivity) getActivity()).setAvatarImageView(arrayListChildren.get(viewPagerChildren.getCurrentItem()).getAvatar(), false);
            ((GridViewActivity) getActivity()).closeSwitchAccount();
            ((GridViewActivity) getActivity()).refreshSettings();
            if (getActivity() != null) {
                Intent intent = new Intent("login.fragment.closed");
                getActivity().sendBroadcast(intent);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true on ACTION_DOWN is what makes the view receive the matching UP or CANCEL.
        // Any other action returns false.
        switch (motionEvent.getAction()) {
            // For the pressed look, image views get a colour filter drawn with SRC_ATOP, which
            // tints only the drawable's existing pixels, and buttons swap to the pressed
            // background. invalidate forces the image to redraw.
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.back_button:
                        ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case R.id.left_arrow_image_view:
                        ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case R.id.right_arrow_image_view:
                        ((ImageView) view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case R.id.edit_profile_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                    case R.id.select_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                }
                break;
            // Release restores the normal look first, then runs the control's action.
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.back_button:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        backImageViewClicked();
                        break;
                    case R.id.left_arrow_image_view:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        leftArrowImageViewClicked();
                        break;
                    case R.id.right_arrow_image_view:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        rightArrowImageViewClicked();
                        break;
                    case R.id.edit_profile_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button);
                        editProfileButtonClicked();
                        break;
                    case R.id.select_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button);
                        selectButtonClicked();
                        break;
                }
                break;
            // Cancel, as when a parent takes over the gesture, restores the look without running
            // the action.
            case MotionEvent.ACTION_CANCEL:
                switch (view.getId()) {
                    case R.id.back_button:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    case R.id.left_arrow_image_view:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    case R.id.right_arrow_image_view:
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    case R.id.edit_profile_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                    case R.id.select_button:
                        ((Button) view).setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A refetch after the fragment resumes starts at the first page unless one of the edit,
        // add or delete entry points sets a position first.
        jumpToPosition = 0;
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting. This visibility is also the busy
     * flag checked by editProfileButtonClicked and selectButtonClicked.
     */
    public void setProgressBarVisibility(boolean visibility) {
        if (visibility)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }
}
