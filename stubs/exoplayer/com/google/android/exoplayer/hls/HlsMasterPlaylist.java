// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.hls;

import java.util.List;

/** Renditions are kept as the attribute lists of their #EXT-X-MEDIA tags. */
public final class HlsMasterPlaylist extends HlsPlaylist {
  public final List<String> audios;
  public final List<String> subtitles;

  public HlsMasterPlaylist(String baseUri, List<String> audios, List<String> subtitles) {
    super(baseUri);
    this.audios = audios;
    this.subtitles = subtitles;
  }
}
