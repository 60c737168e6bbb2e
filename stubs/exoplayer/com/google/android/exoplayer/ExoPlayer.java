// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain player: no decoding and no segments. Preparing goes PREPARING then READY, and every state
 * change reaches the listeners on the creating thread's looper.
 */
public final class ExoPlayer {
  public static final int STATE_IDLE = 1;
  public static final int STATE_PREPARING = 2;
  public static final int STATE_BUFFERING = 3;
  public static final int STATE_READY = 4;
  public static final int STATE_ENDED = 5;

  public interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    /**
     * Never called here; ExoPlayer calls it once a play-when-ready change is committed.
     */
    void onPlayWhenReadyCommitted();

    void onPlayerError(ExoPlaybackException error);
  }

  public static final class Factory {
    /**
     * Buffer durations are ignored here, unlike ExoPlayer.
     */
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
      return new ExoPlayer(rendererCount);
    }

    private Factory() {}
  }

  private final int rendererCount_;
  private final Handler handler_;
  private final List<Listener> listeners_ = new CopyOnWriteArrayList<>();
  private int playbackState_ = STATE_IDLE;
  private boolean playWhenReady_;

  private ExoPlayer(int rendererCount) {
    rendererCount_ = rendererCount;
    handler_ = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
  }

  public void addListener(Listener listener) {
    listeners_.add(listener);
  }

  /** No track is decoded here, so the selection has nothing to act on. */
  public void setSelectedTrack(int rendererIndex, int trackIndex) {}

  public void prepare(TrackRenderer... renderers) {
    if (renderers.length != rendererCount_) {
      throw new IllegalStateException("Expected [" + rendererCount_ + "] renderers, got [" + renderers.length + "]");
    }
    setPlaybackState(STATE_PREPARING);
    setPlaybackState(STATE_READY);
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (playWhenReady_ != playWhenReady) {
      playWhenReady_ = playWhenReady;
      notifyListeners();
    }
  }

  public boolean getPlayWhenReady() {
    return playWhenReady_;
  }

  public int getPlaybackState() {
    return playbackState_;
  }

  public void stop() {
    setPlaybackState(STATE_IDLE);
  }

  public void release() {
    listeners_.clear();
    handler_.removeCallbacksAndMessages(null);
    playbackState_ = STATE_IDLE;
  }

  public void sendMessage(TrackRenderer target, int messageType, Object message) {
    // Posted to the creating thread's looper, not to ExoPlayer's playback thread.
    handler_.post(() -> target.handleMessage(messageType, message));
  }

  public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
    // Handled at once on the caller's thread; ExoPlayer blocks until its playback thread handles
    // it.
    target.handleMessage(messageType, message);
  }

  private void setPlaybackState(int playbackState) {
    if (playbackState_ != playbackState) {
      playbackState_ = playbackState;
      notifyListeners();
    }
  }

  private void notifyListeners() {
    final boolean playWhenReady = playWhenReady_;
    final int playbackState = playbackState_;
    handler_.post(() -> {
      for (final Listener listener : listeners_) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
      }
    });
  }
}
