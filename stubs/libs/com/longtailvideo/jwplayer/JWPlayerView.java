// Stand-in for JW Player's JWPlayerView (com.longtailvideo.jwplayer.JWPlayerView): plays a playlist item's url with
// Android's own VideoView and media controls, and tells its listeners when playback completes.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {
    private final VideoView videoView;
    private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArrayList<>();

    public JWPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (VideoPlayerEvents.OnCompleteListener listener : new ArrayList<>(completeListeners)) {
                    listener.onComplete(new CompleteEvent());
                }
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void load(PlaylistItem item) {
        if (item.getFile() != null) {
            videoView.setVideoURI(Uri.parse(item.getFile()));
        }
    }

    public void play() {
        videoView.start();
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    void release() {
        videoView.stopPlayback();
    }
}
