// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class TextTrackRenderer extends TrackRenderer {
  /**
   * Arguments are dropped; onCues is never called here.
   */
  public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {}
}
