// Stand-in (stubs/) for ExoPlayer 2's TrackSelectionArray: a type only, for Player.EventListener.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
