package com.ixletia.media.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixletia.ClientApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The HLS player as the engine drives it: created with a handle, a URL and a surface, then played. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRenderDeviceTest {
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  private final ClientApp app = new ClientApp();
  private final SurfaceHolder holder = new SurfaceView(app.context).getHolder();
  /**
   * Set only by the HTTP test. The After method stops it with no delay.
   */
  private HttpServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop(0);
    }
  }

  private PlayerRenderDevice device(String url) {
    return new PlayerRenderDevice(-1, url, holder);
  }

  private int count(String text, String part) {
    // Counts occurrences by splitting on the quoted text. Quoting keeps "[" literal, and the -1
    // limit keeps trailing empty pieces, so "x[x[" split on "[" gives three pieces, which means
    // two occurrences.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void playsAPlaylistServedOverHttpThroughExoPlayer() throws Exception {
    final String[] userAgent = new String[1];
    // Port 0 lets the system pick a free port, which is read back from getAddress when the URL is
    // built.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/live.m3u8", exchange -> {
      userAgent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
      final byte[] body = ClientApp.MEDIA_PLAYLIST.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();

    device("http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8").play();
    ClientApp.runMainLooperFor(100);

    final String log = app.log();
    assertTrue(log, log.contains("Found ExoPlayer version [1005010]"));
    assertEquals(log, 1, count(log, "Player status [PLAYING]"));
    assertTrue(userAgent[0], userAgent[0].endsWith("; ExoPlayer 1.5.10)"));
  }

  @Test
  public void aPlaylistThatCannotBeLoadedOrIsNoneFailsPermanently() throws Exception {
    // One URL names a file that does not exist and the other names a file holding HTML. Both must
    // end in FAILED with a java.io exception and never reach PLAYING.
    for (final String url : new String[] {
        new File(folder.getRoot(), "missing.m3u8").toURI().toString(), ClientApp.playlistUrl(folder, "<html>not a playlist</html>")}) {
      // A new ClientApp per URL writes a new log mark, so each log() call covers only its own
      // attempt.
      final ClientApp app = new ClientApp();
      device(url).play();
      ClientApp.runMainLooperFor(100);

      final String log = app.log();
      assertTrue(log, log.contains("Player status [FAILED]"));
      assertTrue(log, log.contains("Player failed: java.io."));
      assertFalse(log, log.contains("Player status [PLAYING]"));
    }
  }

  @Test
  public void stopAndReleaseBeforePlayDoNothingAndPlayingTwiceLeavesOnePlayer() throws Exception {
    final String url = ClientApp.playlistUrl(folder, ClientApp.MEDIA_PLAYLIST);
    // Stop and release before play, and stop on a second device that has not played, must not log
    // any status.
    final PlayerRenderDevice released = device(url);
    released.stop();
    released.release();
    final PlayerRenderDevice device = device(url);
    device.stop();

    device.play();
    device.play();
    ClientApp.runMainLooperFor(100);

    // Exactly one status line in total shows that the second play did not start a second player.
    assertEquals(1, count(app.log(), "Player status ["));
    assertEquals(1, count(app.log(), "Player status [PLAYING]"));
  }
}
