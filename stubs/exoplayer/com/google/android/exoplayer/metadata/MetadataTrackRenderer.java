// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;

public final class MetadataTrackRenderer<T> extends TrackRenderer {
  public interface MetadataRenderer<T> {
    void onMetadata(T metadata);
  }

  /**
   * Arguments are dropped, so onMetadata is never called, unlike ExoPlayer.
   */
  public MetadataTrackRenderer(SampleSource source, Id3Parser metadataParser, MetadataRenderer<T> metadataRenderer,
      Looper metadataRendererLooper) {}
}
