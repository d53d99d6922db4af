// Stand-in (stubs/) for ExoPlayer 2's DefaultTrackSelector: a marker handed to ExoPlayerFactory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
