// Stand-in for JW Player's JWPlayerFragment (com.longtailvideo.jwplayer.JWPlayerFragment): a framework Fragment
// whose view is the player.
package com.longtailvideo.jwplayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JWPlayerFragment extends Fragment {
    private JWPlayerView player;

    public JWPlayerView getPlayer() {
        if (player == null) {
            player = new JWPlayerView(getActivity());
        }
        return player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getPlayer();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
