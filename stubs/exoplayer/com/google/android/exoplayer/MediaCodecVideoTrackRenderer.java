// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public final class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onDroppedFrames(int count, long elapsed);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onDrawnToSurface(Surface surface);
  }

  public static final int MSG_SET_SURFACE = 1;

  private Surface surface_;

  /**
   * All arguments are dropped and no video is decoded; MSG_SET_SURFACE only stores the surface.
   */
  public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
      int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
      int maxDroppedFrameCountToNotify) {}

  @Override
  protected void handleMessage(int messageType, Object message) {
    if (messageType == MSG_SET_SURFACE) {
      surface_ = (Surface) message;
    }
  }
}
