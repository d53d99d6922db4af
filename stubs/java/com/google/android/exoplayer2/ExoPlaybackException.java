// Stand-in (stubs/) for ExoPlayer 2's ExoPlaybackException: reports a MediaPlayer failure to listeners.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
