// Stand-in (stubs/) for ExoPlayer 2's DefaultRenderersFactory: a marker; MediaPlayer renders.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
