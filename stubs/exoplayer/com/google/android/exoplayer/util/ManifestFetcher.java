// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class ManifestFetcher<T> {
  public interface ManifestCallback<T> {
    void onSingleManifest(T manifest);

    void onSingleManifestError(IOException e);
  }

  public interface Parser<T> {
    T parse(String connectionUrl, InputStream inputStream) throws IOException;
  }

  private final String manifestUri_;
  private final DefaultUriDataSource dataSource_;
  private final Parser<T> parser_;

  public ManifestFetcher(String manifestUri, DefaultUriDataSource dataSource, Parser<T> parser) {
    manifestUri_ = manifestUri;
    dataSource_ = dataSource;
    parser_ = parser;
  }

  /** Loads and parses the manifest, then delivers the outcome on the given looper. */
  public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
    final Handler handler = new Handler(callbackLooper);
    // Opens and parses on the calling thread, so this blocks until done, unlike ExoPlayer, whose
    // singleLoad loads on a background thread and returns at once.
    try (InputStream inputStream = dataSource_.open(manifestUri_)) {
      final T manifest = parser_.parse(manifestUri_, inputStream);
      handler.post(() -> callback.onSingleManifest(manifest));
    } catch (final IOException e) {
      handler.post(() -> callback.onSingleManifestError(e));
    }
  }
}
