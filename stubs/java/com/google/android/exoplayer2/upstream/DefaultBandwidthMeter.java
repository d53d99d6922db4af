// Stand-in (stubs/) for ExoPlayer 2's DefaultBandwidthMeter: a marker for AdaptiveTrackSelection.Factory.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
