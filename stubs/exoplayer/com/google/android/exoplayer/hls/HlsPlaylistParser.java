// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {
  private static final Pattern TYPE = Pattern.compile("(?:^|,)TYPE=([A-Z-]+)");

  @Override
  public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
    final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    String line = reader.readLine();
    if (line == null || !line.trim().equals("#EXTM3U")) {
      throw new IOException("Input does not start with the #EXTM3U header: " + connectionUrl);
    }

    boolean isMaster = false;
    final List<String> audios = new ArrayList<>();
    final List<String> subtitles = new ArrayList<>();
    // Unlike ExoPlayer, which builds variant and segment lists from #EXT-X-STREAM-INF and #EXTINF,
    // this stub only flags a master and keeps the raw attributes of AUDIO and SUBTITLES
    // #EXT-X-MEDIA tags.
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.startsWith("#EXT-X-STREAM-INF")) {
        isMaster = true;
      } else if (line.startsWith("#EXT-X-MEDIA:")) {
        isMaster = true;
        final String attributes = line.substring("#EXT-X-MEDIA:".length());
        final Matcher type = TYPE.matcher(attributes);
        final String typeName = type.find() ? type.group(1) : "";
        if (typeName.equals("AUDIO")) {
          audios.add(attributes);
        } else if (typeName.equals("SUBTITLES")) {
          subtitles.add(attributes);
        }
      }
    }

    return isMaster ? new HlsMasterPlaylist(connectionUrl, audios, subtitles) : new HlsPlaylist(connectionUrl);
  }
}
