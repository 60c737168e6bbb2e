// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public final class HlsSampleSource implements SampleSource {
  public interface EventListener {
    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
        long mediaEndTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
        long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadCanceled(int sourceId, long bytesLoaded);

    void onLoadError(int sourceId, IOException e);

    void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

    void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
  }

  /**
   * Arguments are dropped, so no samples are read and no listener event fires, unlike ExoPlayer.
   */
  public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {}
}
