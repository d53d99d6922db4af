// Stand-in (stubs/) for ExoPlayer 2's DefaultExtractorsFactory: a marker; MediaPlayer picks the extractor.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
