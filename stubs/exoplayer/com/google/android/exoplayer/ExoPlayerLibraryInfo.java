// Stand-in for ExoPlayer r1.5.10 (not served by Maven Central), written from the callers in
// com.ixletia.media.android.exoplayer. Compiled with the library, left out of its jar.
package com.google.android.exoplayer;

public final class ExoPlayerLibraryInfo {
  /** 1.5.10 packed as major * 1000000 + minor * 1000 + patch. */
  public static final int VERSION_INT = 1005010;

  private ExoPlayerLibraryInfo() {}
}
