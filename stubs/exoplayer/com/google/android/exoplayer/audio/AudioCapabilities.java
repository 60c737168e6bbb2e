// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
  /**
   * The context is ignored, unlike ExoPlayer, which reads the HDMI audio plug state from it.
   */
  public static AudioCapabilities getCapabilities(Context context) {
    return new AudioCapabilities();
  }
}
