// Stand-in (stubs/) for ExoPlayer 2's DefaultLoadControl: a marker handed to ExoPlayerFactory.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
