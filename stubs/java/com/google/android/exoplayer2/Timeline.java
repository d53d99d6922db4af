// Stand-in (stubs/) for ExoPlayer 2's Timeline: a type only, for Player.EventListener.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
