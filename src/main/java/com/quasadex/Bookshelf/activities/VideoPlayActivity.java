/*
 * Plays one video, whose URL arrives in the launching intent, in the player taken from a fragment
 * in the layout, and finishes with RESULT_FIRST_USER either when playback completes or when the
 * close icon is tapped. makeIntent builds that intent from the application context. onCreate reads
 * the URL, loads and starts the player, then posts two layout steps. The first sizes the player to
 * a 4:3 height once its width is known, and the second then gives its container the same height.
 */
package com.quasadex.Bookshelf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.longtailvideo.jwplayer.JWPlayerFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;

public class VideoPlayActivity extends Activity implements View.OnClickListener {

    private FrameLayout playerContainer;
    private ImageView ivClose;
    private String url;
    /**
     * Extra key written by makeIntent and read back in onCreate.
     */
    private static String KEY_URL = "url";
    private JWPlayerView mFullscreenPlayer;
    /**
     * Player width, recorded in the posted runnable once layout has measured the player.
     */
    int widthValue;

    /**
     * Builds the intent that starts this activity for the given video.
     *
     * @param url   the video URL to play
     */
    public static Intent makeIntent(String url) {
        // Built on the application context rather than an activity, which is why the flag below is
        // needed to start an activity from it.
        Intent intent = new Intent(App.getInstance(), VideoPlayActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoplay);

        // If the extra is absent, url stays null.
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_URL))
                url = getIntent().getStringExtra(KEY_URL);
        }

        ivClose = (ImageView) findViewById(R.id.ivClose);
        playerContainer = (FrameLayout) findViewById(R.id.player_container);
        ivClose.setOnClickListener(this);
        // The player belongs to the fragment declared in activity_videoplay, so setContentView
        // must run before this lookup.
        final JWPlayerView playerView = ((JWPlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment)).getPlayer();
        playerView.load(new PlaylistItem(url));
        playerView.play();
        playerView.setBackgroundColor(getResources().getColor(R.color.gray));

        playerView.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete(CompleteEvent completeEvent) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });

        // Posting defers the sizing until after the first layout pass, when getWidth returns the
        // measured width rather than 0.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                widthValue = playerView.getWidth();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        calculateHeight(playerView.getWidth()));

                playerView.setLayoutParams(params);
                playerView.requestLayout();

                // Runs in a second post, after the player's new params are queued, and uses
                // LinearLayout params, so the container's parent is expected to be a LinearLayout.
                playerContainer.post(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        calculateHeight(playerView.getWidth()));

                        playerContainer.setLayoutParams(params);
                        playerContainer.setPadding(10, 10, 10, 8);

                    }
                });

            }
        });
    }

    /**
     * Divides before multiplying, so the remainder is dropped: width 1000 gives 250 * 3 = 750, and
     * width 1003 also gives 750.
     */
    private int calculateHeight(int width) {
        return width / 4 * 3;
    }

    @Override
    public void onClick(View view) {
        // Same result code as playback completion, so the caller cannot tell a close from a
        // finished video.
        if (view.getId() == R.id.ivClose) {
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }
}
