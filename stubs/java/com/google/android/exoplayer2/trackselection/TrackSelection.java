// Stand-in (stubs/) for ExoPlayer 2's TrackSelection: a type only, with its Factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
