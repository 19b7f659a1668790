/*
 * Shows a fixed list of avatar names in a grid. A tap passes the chosen name to the host shelf and
 * removes the fragment; back removes it with no change. The host must be a GridViewActivity, or
 * the cast in the click handler fails.
 */
package com.quasadex.Bookshelf.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.AvatarAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the child avatars. A tap gives the chosen avatar to the child shown in the switch
 * account screen and closes this one.
 */
public class SelectAvatarFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_avatar, container, false);
        // The same names ChildRegistrationFragment stores as a child's avatar.
        final ArrayList<String> avatars = new ArrayList<>(Arrays.asList("avatar_boy_1", "avatar_boy_2", "avatar_boy_3", "avatar_boy_4",
                "avatar_girl_1", "avatar_girl_2", "avatar_girl_3", "avatar_girl_4"));
        // The adapter shows the avatars list in order, so a grid position is also an index into
        // that list.
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(new AvatarAdapter(getActivity(), R.layout.avatar_item, avatars));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((GridViewActivity) getActivity()).setAvatarSwitchAccount(avatars.get(position));
                closeFragment();
            }
        });
        // Back closes without calling the host, so the child keeps its current avatar.
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        return view;
    }

    /**
     * isAdded guards against a second tap or a call after detach, when getActivity would be null.
     * The removal runs with the same animations used to add the fragment.
     */
    public void closeFragment() {
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this).commit();
        }
    }
}
