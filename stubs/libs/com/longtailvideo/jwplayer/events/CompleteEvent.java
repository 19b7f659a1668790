// Stand-in for JW Player's CompleteEvent (com.longtailvideo.jwplayer.events.CompleteEvent): playback reached the end.
package com.longtailvideo.jwplayer.events;

public class CompleteEvent {
}
