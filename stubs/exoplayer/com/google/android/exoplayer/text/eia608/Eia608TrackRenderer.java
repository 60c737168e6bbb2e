// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.text.eia608;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;

public final class Eia608TrackRenderer extends TrackRenderer {
  /**
   * Arguments are dropped; no captions are decoded or passed on.
   */
  public Eia608TrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {}
}
