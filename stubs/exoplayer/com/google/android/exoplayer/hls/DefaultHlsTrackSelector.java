// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector {
  /**
   * All three give alike selectors here; ExoPlayer's choose differing track types.
   */
  public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
    return new DefaultHlsTrackSelector();
  }

  public static DefaultHlsTrackSelector newAudioInstance() {
    return new DefaultHlsTrackSelector();
  }

  public static DefaultHlsTrackSelector newSubtitleInstance() {
    return new DefaultHlsTrackSelector();
  }

  private DefaultHlsTrackSelector() {}
}
