// Stand-in (stubs/) for ExoPlayer 2's LoadControl: a type only; MediaPlayer does its own buffering.
package com.google.android.exoplayer2;

public interface LoadControl {
}
