/*
 * Tests the MediaPlayer-based device with the test class itself as listener, so every status
 * change and failure message lands in one ordered list. Robolectric's ShadowMediaPlayer is told up
 * front what the clip URI yields: either media info or an IOException when the data source is set.
 * The main looper is advanced so preparation can finish. The assertions fix the order of statuses
 * across play, stop and play again, and the shape of a data-source failure.
 */
package com.ixletia.media.android.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

import com.ixletia.ClientApp;
import com.ixletia.environment.android.AndroidContext;
import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.RenderDevicePlaybackStatus;
import com.ixletia.media.android.IPlayerRenderDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The MediaPlayer fallback, over Robolectric's MediaPlayer with the media info a device would have. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerRenderDeviceTest implements IRenderDeviceListener {
  /**
   * Used only as the key ShadowMediaPlayer looks up. Each test registers what it yields.
   */
  private static final String URI = "file:///sdcard/Movies/clip.mp4";

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<Object> events = new ArrayList<>();

  @Override
  public void onPlaybackStatusChanged(RenderDevicePlaybackStatus status) {
    events.add(status);
  }

  @Override
  public void onPermanentFailure(Exception e) {
    // Both failure forms record only the message text, so failures compare as plain strings.
    events.add(e.getMessage());
  }

  @Override
  public void onPermanentFailure(String msg) {
    events.add(msg);
  }

  private IPlayerRenderDevice device() {
    AndroidContext.setContext(context);
    return PlayerRenderDeviceFactory.createAndroidMediaPlayerRenderDevice(this, URI,
        new SurfaceView(context).getHolder());
  }

  @Test
  public void playBeforePreparedIsHeldUntilPreparedAndStopReportsReadyToPlayAgain() {
    // Registers a duration of 10 000 ms and a preparation delay of 50 ms for the clip.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(URI)),
        new ShadowMediaPlayer.MediaInfo(10_000, 50));
    final IPlayerRenderDevice device = device();
    final ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(device, "mediaPlayer_"));
    // EMULATE makes an out-of-state call behave as the platform's MediaPlayer would instead of
    // throwing, so a start issued too early would surface as an error rather than an exception.
    player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

    // No event arrives yet because preparation has not run. The 100 ms of looper time covers the
    // 50 ms delay, after which the held play starts playback.
    device.play();
    assertTrue(events.isEmpty());
    ClientApp.runMainLooperFor(100);
    assertEquals(Arrays.asList(RenderDevicePlaybackStatus.PLAYING), events);

    // Stop reports READY at once, with no looper time needed.
    device.stop();
    assertEquals(Arrays.asList(RenderDevicePlaybackStatus.PLAYING, RenderDevicePlaybackStatus.READY), events);

    device.play();
    ClientApp.runMainLooperFor(100);
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    assertEquals(Arrays.asList(RenderDevicePlaybackStatus.PLAYING, RenderDevicePlaybackStatus.READY,
        RenderDevicePlaybackStatus.PLAYING), events);
    device.release();
  }

  @Test
  public void dataSourceThatFailsIsAPermanentFailure() {
    ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(URI)), new IOException("unreachable"));

    device().play();
    ClientApp.runMainLooperFor(100);

    // The IOException from the data source yields FAILED first and then its message.
    assertEquals(Arrays.asList(RenderDevicePlaybackStatus.FAILED, "unreachable"), events);
  }
}
