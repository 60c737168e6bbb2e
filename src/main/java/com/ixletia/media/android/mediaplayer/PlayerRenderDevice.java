/*
 * Wraps an Android MediaPlayer that plays the given URI onto a SurfaceHolder and reports status
 * and failures to an IRenderDeviceListener. The constructor starts asynchronous preparation.
 * play() and stop() only record a request, and changeStateIfRequestedAndPrepared carries it out
 * once onPrepared has marked the player ready. Stopping sends the player back through
 * prepareAsync, so a later play() waits for the next onPrepared. The request and prepared flags
 * are shared between caller threads and the player's callback, so the methods that touch them are
 * synchronized.
 */
package com.ixletia.media.android.mediaplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.ixletia.environment.android.AndroidContext;
import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.RenderDevicePlaybackStatus;
import com.ixletia.media.android.IPlayerRenderDevice;

final class PlayerRenderDevice implements IPlayerRenderDevice,
                                          MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
  /**
   * Pending command. Only the latest request is kept, so play() followed by stop() before
   * preparation finishes results in just a stop.
   */
  private enum StateRequested {
    PLAY,
    STOP,
    NONE
  };

  private StateRequested stateRequested_ = StateRequested.NONE;
  private final IRenderDeviceListener renderDeviceListener_;
  private boolean prepared_ = false;
  private final MediaPlayer mediaPlayer_;

  public PlayerRenderDevice(final String mediaUri,
                            final SurfaceHolder surfaceHolder,
                            final IRenderDeviceListener renderDeviceListener) {
    renderDeviceListener_ = renderDeviceListener;

    mediaPlayer_ = new MediaPlayer();
    try {
      mediaPlayer_.setDataSource(AndroidContext.getContext(), Uri.parse(mediaUri));
      mediaPlayer_.setDisplay(surfaceHolder);
      mediaPlayer_.setOnPreparedListener(this);
      mediaPlayer_.setOnErrorListener(this);
      mediaPlayer_.prepareAsync();
    }
    catch (final Exception exception) {
      // Any setup exception is reported as FAILED and then as a permanent failure. No request can
      // run afterwards because prepared_ stays false.
      renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.FAILED);
      renderDeviceListener_.onPermanentFailure(exception);
    }
  }

  @Override
  public synchronized void play() {
    stateRequested_ = StateRequested.PLAY;
    changeStateIfRequestedAndPrepared();
  }

  @Override
  public synchronized void stop() {
    stateRequested_ = StateRequested.STOP;
    changeStateIfRequestedAndPrepared();
  }

  @Override
  public synchronized void release() {
    // Listeners are cleared first so that a preparation or error callback arriving during or after
    // release does not act on the released player.
    mediaPlayer_.setOnPreparedListener(null);
    mediaPlayer_.setOnErrorListener(null);
    prepared_ = false;

    try {
      mediaPlayer_.stop();
    }
    catch (final IllegalStateException exception) {
      // stop() is not valid in every player state; ignored before releasing
    }

    mediaPlayer_.release();
  }

  // Implementation of OnErrorListener
  @Override
  public boolean onError(final MediaPlayer mp, final int what, final int extra) {
    renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.FAILED);
    renderDeviceListener_.onPermanentFailure("Failed with what [" + what
                                           + "] and extra [" + extra
                                           + "]");
    return false;
  }

  // Implementation of OnPreparedListener
  @Override
  public synchronized void onPrepared(final MediaPlayer mediaPlayer) {
    prepared_ = true;
    mediaPlayer_.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    changeStateIfRequestedAndPrepared();
  }

  private synchronized void changeStateIfRequestedAndPrepared() {
    if ((stateRequested_ != StateRequested.NONE) && prepared_) {
      switch (stateRequested_) {
      case PLAY:
        mediaPlayer_.start();
        renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PLAYING);
        break;
      case STOP:
        mediaPlayer_.stop();
        // A stopped player must be prepared again before it can start.
        prepared_ = false;
        mediaPlayer_.prepareAsync();
        // READY is reported at once, before the new preparation completes. A play() that arrives
        // in the meantime stays pending until onPrepared.
        renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.READY);
        break;
      }

      stateRequested_ = StateRequested.NONE;
    }
  }
}
