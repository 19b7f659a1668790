// Stand-in for JW Player's PlaylistItem (com.longtailvideo.jwplayer.media.playlists.PlaylistItem): one media file.
package com.longtailvideo.jwplayer.media.playlists;

public class PlaylistItem {
    private final String file;

    public PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
