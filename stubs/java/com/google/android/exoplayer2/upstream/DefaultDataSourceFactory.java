// Stand-in (stubs/) for ExoPlayer 2's DefaultDataSourceFactory: a marker; MediaPlayer reads the Uri itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
