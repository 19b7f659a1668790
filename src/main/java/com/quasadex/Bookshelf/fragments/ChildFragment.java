/*
 * Shows one child profile page of a pager hosted by a SwitchAccountFragment inside a
 * GridViewActivity, and keeps the parent's arrows and buttons in step with that page. Each page
 * gets the whole list of children and its own index through its arguments. onCreateView picks its
 * child, shows the name and avatar, and wires touch handlers that darken the pressed image.
 * Releasing the close icon opens a delete dialog for that child, and releasing the avatar asks the
 * activity to open registration or avatar selection. setUserVisibleHint updates the shared parent
 * controls whenever this page becomes the one shown.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.ArrayList;

public class ChildFragment extends Fragment {

    /**
     * Shared by both touch listeners, which read it when a touch ends, not when they are set up.
     */
    private ChildModel childModel;
    private int position;
    private ArrayList<ChildModel> childModelArrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child, container, false);
        // The arguments must hold "page" and "children". A missing bundle fails on getInt, and a
        // page index outside the list fails in get.
        final Bundle args = getArguments();
        position = args.getInt("page");
        childModelArrayList = (ArrayList<ChildModel>) args.getSerializable("children");

        if (childModelArrayList != null) {
            childModel = childModelArrayList.get(position);
            TextView nameTextView = view.findViewById(R.id.name_text_view);
            nameTextView.setText(childModel.getName());
            nameTextView.setTypeface(Methods.getTypeface(getActivity()));
            // The text size in pixels is the activity's ratio times 24, truncated to an int: a
            // ratio of 1.3 gives 31.2, which is set as 31.
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((GridViewActivity) getActivity()).getRatio() * 24.0));
            ImageView closeImageView = view.findViewById(R.id.close_image_view);

            // A child with no avatar or with the monster_negative avatar gets no close icon.
            // INVISIBLE keeps the icon's space in the layout.
            if (childModel.getAvatar() == null || childModel.getAvatar().equals("monster_negative")) {
                closeImageView.setVisibility(View.INVISIBLE);
            } else {
                closeImageView.setVisibility(View.VISIBLE);
            }

            closeImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on ACTION_DOWN lets the view receive the later UP or CANCEL;
                    // this listener consumes every action.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView iv = (ImageView) v;
                            // SRC_ATOP with 0x77000000 lays semi-transparent black over only the
                            // drawable's own pixels, so the icon looks pressed; UP and CANCEL
                            // clear the shade again.
                            iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            iv.invalidate();
                            return true;
                        case MotionEvent.ACTION_UP:
                            iv = (ImageView) v;
                            iv.getDrawable().clearColorFilter();
                            iv.invalidate();
                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            // The dialog gets this page's child id, so the delete it offers
                            // targets the child shown here.
                            DeleteChildDialog dialog = DeleteChildDialog.newInstance(getString(R.string.do_you_want_delete_child),
                                    childModel.getId());
                            dialog.show(manager, "fragment_edit_name");
                            return true;
                        // A cancelled touch clears the shade without opening the dialog.
                        case MotionEvent.ACTION_CANCEL:
                            iv = (ImageView) v;
                            iv.getDrawable().clearColorFilter();
                            iv.invalidate();
                            return true;
                        default:
                            return true;
                    }
                }
            });

            ImageView avatarImageView = view.findViewById(R.id.avatar_image_view);
            avatarImageView.setImageBitmap(Methods.getAvatarBitmap(getActivity(), childModel.getAvatar()));
            avatarImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView iv = (ImageView) v;
                            iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            iv.invalidate();
                            return true;
                        case MotionEvent.ACTION_UP:
                            iv = (ImageView) v;
                            iv.getDrawable().clearColorFilter();
                            iv.invalidate();
                            // The "add another child" entry, matched by its localized name, opens
                            // the registration; a child's avatar opens the avatar choice.
                            if (childModel.getName().equals(getResources().getString(R.string.add_another_child))) {
                                ((GridViewActivity) getActivity()).openChildRegistration();
                            } else {
                                ((GridViewActivity) getActivity()).openSelectAvatar();
                            }
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            iv = (ImageView) v;
                            iv.getDrawable().clearColorFilter();
                            iv.invalidate();
                            return true;
                        // Unlike the close icon's listener, other actions such as ACTION_MOVE are
                        // not consumed here.
                        default:
                            return false;
                    }
                }
            });

            // With only one entry in the list, the close icon, the parent's edit and select
            // buttons and both arrows are hidden. The arrows use GONE and the buttons INVISIBLE.
            if (childModelArrayList.size() == 1) {
                closeImageView.setVisibility(View.INVISIBLE);
                ((SwitchAccountFragment) getParentFragment()).getEditProfileButton().setVisibility(View.INVISIBLE);
                ((SwitchAccountFragment) getParentFragment()).getSelectButton().setVisibility(View.INVISIBLE);
                ((SwitchAccountFragment) getParentFragment()).getLeftArrowImageView().setVisibility(View.GONE);
                ((SwitchAccountFragment) getParentFragment()).getRightArrowImageView().setVisibility(View.GONE);
            }

        }
        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the fragment is attached. Without an activity, no parent views are
        // touched, and a page that is being hidden changes nothing.
        if (getActivity() != null && isVisibleToUser) {

            // The left arrow shows unless this is the first page, and the right arrow unless it is
            // the last. With 3 children, page 2 shows the left arrow and hides the right one; page
            // 0 does the reverse.
            if (position == 0) {
                ((SwitchAccountFragment) getParentFragment()).getLeftArrowImageView().setVisibility(View.GONE);
            } else {
                ((SwitchAccountFragment) getParentFragment()).getLeftArrowImageView().setVisibility(View.VISIBLE);
            }
            if (position == childModelArrayList.size() - 1) {
                ((SwitchAccountFragment) getParentFragment()).getRightArrowImageView().setVisibility(View.GONE);
            } else {
                ((SwitchAccountFragment) getParentFragment()).getRightArrowImageView().setVisibility(View.VISIBLE);
            }
            // If this page's child has no name, the edit and select buttons stay as they were. The
            // add another child entry hides both buttons, and any other child shows them.
            if (childModelArrayList.get(position).getName() != null) {
                if (childModelArrayList.get(position).getName().equals(getResources().getString(R.string.add_another_child))) {
                    ((SwitchAccountFragment) getParentFragment()).getEditProfileButton().setVisibility(View.INVISIBLE);
                    ((SwitchAccountFragment) getParentFragment()).getSelectButton().setVisibility(View.INVISIBLE);
                } else {
                    ((SwitchAccountFragment) getParentFragment()).getEditProfileButton().setVisibility(View.VISIBLE);
                    ((SwitchAccountFragment) getParentFragment()).getSelectButton().setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
