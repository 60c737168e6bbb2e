// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;

public final class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onAudioTrackInitializationError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);

    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
  }

  /**
   * Every argument is dropped and no audio is decoded or played, unlike ExoPlayer.
   */
  public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
      EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {}

  public MediaCodecAudioTrackRenderer(SampleSource[] sources, MediaCodecSelector mediaCodecSelector,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
      EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {}
}
