// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Opens http:, https: and file: URIs, sending the user agent over HTTP. */
public final class DefaultUriDataSource {
  private final String userAgent_;

  public DefaultUriDataSource(Context context, String userAgent) {
    this(context, null, userAgent);
  }

  /**
   * The bandwidth meter is dropped, so no transfer is reported to it.
   */
  public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
    userAgent_ = userAgent;
  }

  public InputStream open(String uri) throws IOException {
    final URL url = new URL(uri);
    final String scheme = url.getProtocol();
    // Only these three schemes are served here; ExoPlayer's source also opens asset: and content:
    // URIs.
    if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("file")) {
      throw new IOException("Unsupported URI scheme [" + scheme + "]");
    }

    final URLConnection connection = url.openConnection();
    if (connection instanceof HttpURLConnection) {
      final HttpURLConnection httpConnection = (HttpURLConnection) connection;
      if (userAgent_ != null) {
        httpConnection.setRequestProperty("User-Agent", userAgent_);
      }
      final int responseCode = httpConnection.getResponseCode();
      if (responseCode >= 400) {
        httpConnection.disconnect();
        throw new IOException("HTTP status [" + responseCode + "] for " + uri);
      }
    }
    return connection.getInputStream();
  }
}
