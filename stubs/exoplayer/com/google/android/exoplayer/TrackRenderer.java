// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer;

/** A renderer is not rebuilt: it only takes the messages that the player hands on. */
public abstract class TrackRenderer {
  protected void handleMessage(int messageType, Object message) {}
}
