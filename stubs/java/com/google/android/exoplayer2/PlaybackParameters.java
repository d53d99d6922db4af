// Stand-in (stubs/) for ExoPlayer 2's PlaybackParameters: a type only, for Player.EventListener.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
