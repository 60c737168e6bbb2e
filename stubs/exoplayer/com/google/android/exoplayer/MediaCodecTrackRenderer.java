// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer;

import android.media.MediaCodec;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
  public interface EventListener {
    void onDecoderInitializationError(DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
  }

  public static final class DecoderInitializationException extends Exception {
    public DecoderInitializationException(String message) {
      super(message);
    }
  }

  /**
   * Never updated here, unlike ExoPlayer, where decoding counts buffers into it.
   */
  public final CodecCounters codecCounters = new CodecCounters();
}
