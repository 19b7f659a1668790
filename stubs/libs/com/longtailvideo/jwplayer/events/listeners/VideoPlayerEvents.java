// Stand-in for JW Player's VideoPlayerEvents (com.longtailvideo.jwplayer.events.listeners): the player's listeners.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.CompleteEvent;

public interface VideoPlayerEvents {
    interface OnCompleteListener {
        void onComplete(CompleteEvent completeEvent);
    }
}
