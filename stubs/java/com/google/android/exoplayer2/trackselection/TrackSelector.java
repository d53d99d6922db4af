// Stand-in (stubs/) for ExoPlayer 2's TrackSelector: a type only; MediaPlayer selects tracks itself.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
