// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Unlike ExoPlayer's, it does not implement MediaPlayerControl.
 */
public final class PlayerControl {
  private final ExoPlayer player_;

  public PlayerControl(ExoPlayer player) {
    player_ = player;
  }

  public void start() {
    player_.setPlayWhenReady(true);
  }

  public void pause() {
    player_.setPlayWhenReady(false);
  }
}
