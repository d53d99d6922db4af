// Stand-in (stubs/) for ExoPlayer 2's MediaSource: what SimpleExoPlayer.prepare plays, by its Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
