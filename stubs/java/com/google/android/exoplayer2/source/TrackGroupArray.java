// Stand-in (stubs/) for ExoPlayer 2's TrackGroupArray: a type only, for Player.EventListener.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
