// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.hls;

/** A media playlist, and the base of a master playlist. */
public class HlsPlaylist {
  public final String baseUri;

  public HlsPlaylist(String baseUri) {
    this.baseUri = baseUri;
  }
}
