/*
 * Tests which track renderers the builder chooses for a playlist, and that a device releases a
 * player it replaces. build wires a PlayerRenderDevice as all three event listeners and writes the
 * playlist to a file. It then starts the asynchronous build and runs the main looper so the result
 * arrives, returning one renderer per RendererType indexed by ordinal. A master playlist with
 * separate renditions must get a TextTrackRenderer. A bare media playlist must get an EIA-608
 * renderer, which reads captions from the main stream.
 */
package com.ixletia.media.android.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.ixletia.ClientApp;
import com.ixletia.environment.android.AndroidContext;
import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.RenderDevicePlaybackStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HlsRendererBuilderTest {
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /**
   * Discards every device event, since these tests inspect renderers and player state instead.
   */
  private final IRenderDeviceListener ignored = new IRenderDeviceListener() {
    @Override
    public void onPlaybackStatusChanged(RenderDevicePlaybackStatus status) {}

    @Override
    public void onPermanentFailure(Exception e) {}

    @Override
    public void onPermanentFailure(String msg) {}
  };

  private TrackRenderer[] build(String playlist) throws Exception {
    final Context context = RuntimeEnvironment.getApplication();
    final Handler handler = new Handler(Looper.getMainLooper());
    final HlsRendererBuilder builder = new HlsRendererBuilder();
    // Created with null for its first two arguments and used only as the listener handed to the
    // builder.
    final PlayerRenderDevice listener = new PlayerRenderDevice(null, null, handler, builder, ignored);
    final TrackRenderer[][] built = new TrackRenderer[1][];
    builder.withHlsSampleSourceEventListener(listener)
        .withVideoTrackRendererEventListener(listener)
        .withAudioTrackRendererEventListener(listener)
        .withContext(context)
        .withUrl(ClientApp.playlistUrl(folder, playlist))
        .withMainHandler(handler);
    // A builder error fails the test with its cause. On success the renderers are kept for the
    // return value.
    builder.buildRenderersAsync(new IRendererBuilderResultReceiver() {
      @Override
      public void onRendererBuilderResult(TrackRenderersWithBandwidthMeter renderers) {
        built[0] = renderers.getTrackRenderers();
      }

      @Override
      public void onRendererBuilderError(Exception e) {
        throw new AssertionError(e);
      }
    });
    // The build gets 10 ms of looper time before built[0] is read. If it has not finished by then,
    // null is returned.
    ClientApp.runMainLooperFor(10);
    return built[0];
  }

  @Test
  public void masterPlaylistWithRenditionsTakesTheSeparateTextPath() throws Exception {
    final TrackRenderer[] renderers = build("#EXTM3U\n"
        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",NAME=\"English\",URI=\"audio.m3u8\"\n"
        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",URI=\"subtitles.m3u8\"\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=1280000,AUDIO=\"aac\",SUBTITLES=\"subs\"\nvideo.m3u8\n");

    // There is one slot per RendererType, which is what makes indexing by ordinal valid.
    assertEquals(IRendererBuilder.RendererType.values().length, renderers.length);
    assertTrue(renderers[IRendererBuilder.RendererType.VIDEO.ordinal()] instanceof MediaCodecVideoTrackRenderer);
    assertTrue(renderers[IRendererBuilder.RendererType.AUDIO.ordinal()] instanceof MediaCodecAudioTrackRenderer);
    assertTrue(renderers[IRendererBuilder.RendererType.METADATA.ordinal()] instanceof MetadataTrackRenderer);
    assertTrue(renderers[IRendererBuilder.RendererType.TEXT.ordinal()] instanceof TextTrackRenderer);
  }

  @Test
  public void mediaPlaylistReadsCaptionsFromTheMainStream() throws Exception {
    final TrackRenderer[] renderers = build(ClientApp.MEDIA_PLAYLIST);

    assertTrue(renderers[IRendererBuilder.RendererType.TEXT.ordinal()] instanceof Eia608TrackRenderer);
  }

  @Test
  public void preparingAgainReleasesThePlayerItReplaces() throws Exception {
    // Sets the shared application context before the factory creates the device.
    AndroidContext.setContext(RuntimeEnvironment.getApplication());
    final PlayerRenderDevice device = (PlayerRenderDevice) PlayerRenderDeviceFactory.createAndroidExoPlayerRenderDevice(
        ignored, ClientApp.playlistUrl(folder, ClientApp.MEDIA_PLAYLIST), new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
    device.play();
    ClientApp.runMainLooperFor(10);
    // Keeps the first player, taken from the private field, so its state can be checked after it
    // is replaced.
    final ExoPlayer replaced = ReflectionHelpers.getField(device, "player_");
    assertEquals(ExoPlayer.STATE_READY, replaced.getPlaybackState());

    // Preparing again must leave the replaced player in STATE_IDLE.
    device.prepare();
    ClientApp.runMainLooperFor(10);

    assertEquals(ExoPlayer.STATE_IDLE, replaced.getPlaybackState());
  }
}
