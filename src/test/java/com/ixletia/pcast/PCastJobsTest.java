/*
 * Robolectric end-to-end tests of the PCast client and PCastAdmin. They cover starting sessions
 * with issued tokens, listing streams, and publishing, subscribing and ending streams. They also
 * cover enumerating and opening devices, rendering a stream from a local playlist, collecting
 * logs, and releasing devices on shutdown or close, along with the UNAUTHORIZED, GONE and FAILED
 * outcomes. ClientApp provides a started pcast and admin, tokens, user media, fake cameras and the
 * log. Callbacks record into events, and each test checks right after its calls, so apart from the
 * explicit main-looper run the results must arrive during those calls.
 */
package com.ixletia.pcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.ixletia.ClientApp;
import com.ixletia.pcast.android.AndroidLastFrameCapturedCallback;
import com.ixletia.pcast.android.AndroidLastFrameRenderedCallback;
import com.ixletia.pcast.android.AndroidPCastFactory;
import com.ixletia.pcast.android.AndroidVideoRenderSurface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PCastJobsTest {
  private static final String APP = ClientApp.APPLICATION_ID;
  private static final String SECRET = ClientApp.SECRET;

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  private final ClientApp app = new ClientApp();
  /**
   * JUnit builds a new instance for each test, so events starts empty in each one.
   */
  private final List<Object> events = new ArrayList<>();

  private static UserMediaOptions audioOnly() {
    final UserMediaOptions options = new UserMediaOptions();
    options.getVideoOptions().enabled = false;
    return options;
  }

  @Test
  public void adminStartsAndIssuesTheTokensThatASessionStartsWith() {
    // Made through the factory rather than taken from ClientApp, so the start callbacks can be
    // watched from the beginning.
    final PCastAdmin admin = AndroidPCastFactory.createPCastAdmin(app.context, "{}");
    admin.start(APP, SECRET, (p, status, id) -> events.addAll(Arrays.asList(status, id)), p -> events.add("online"),
        null);
    // Order matters: the start callback's status and id come before the online callback.
    assertEquals(Arrays.asList(RequestStatus.OK, admin.getSessionId(), "online"), events);

    final String[] token = new String[1];
    // The token is read a few lines on, so it must be issued by the time this call returns.
    admin.issueAuthenticationToken(APP, SECRET, (p, status, issued) -> token[0] = issued, new String[] {"tag"});
    final PCast pcast = AndroidPCastFactory.createPCast(app.context, "{}");
    events.clear();
    pcast.start(token[0], (p, status, id) -> events.addAll(Arrays.asList(status, id)), p -> events.add("online"),
        p -> events.add("offline"));
    assertEquals(Arrays.asList(RequestStatus.OK, pcast.getSessionId(), "online"), events);
    assertNotEquals(admin.getSessionId(), pcast.getSessionId());

    // stop fires the offline callback as the fourth event, after OK, the id and online, and it
    // clears the session id.
    pcast.stop();
    assertEquals("offline", events.get(3));
    assertNull(pcast.getSessionId());
  }

  @Test
  public void listStreamsFiltersByStatusAndLimits() {
    final Publisher live = app.publish(app.userMedia(audioOnly()).getMediaStream(), "live");
    final Publisher ended = app.publish(app.userMedia(audioOnly()).getMediaStream(), "ended");
    // Stopped before listing, so the "ended" filter has a stream to find.
    ended.stop();

    final List<String[]> lists = new ArrayList<>();
    final PCastAdmin.ListStreamsCallback listed = (p, status, streams) -> lists.add(streams);
    app.admin.listStreams(APP, SECRET, listed);
    app.admin.listStreams(APP, SECRET, listed, "started");
    app.admin.listStreams(APP, SECRET, listed, "ended");
    // A null status means no state filter; with limit 1, exactly one id comes back out of at least
    // two.
    app.admin.listStreams(APP, SECRET, listed, null, 1);

    assertTrue(Arrays.asList(lists.get(0)).containsAll(Arrays.asList(live.getStreamId(), ended.getStreamId())));
    assertTrue(Arrays.asList(lists.get(1)).contains(live.getStreamId()));
    assertFalse(Arrays.asList(lists.get(1)).contains(ended.getStreamId()));
    assertTrue(Arrays.asList(lists.get(2)).contains(ended.getStreamId()));
    assertFalse(Arrays.asList(lists.get(2)).contains(live.getStreamId()));
    assertEquals(1, lists.get(3).length);
  }

  @Test
  public void shutdownGoesOfflineAndStopsWhatTheSessionStarted() throws Exception {
    // A back camera lets the default options open video, and the playlist source is started on a
    // renderer, so shutdown has a frame grabber to stop and a player to release.
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    app.pcast.initialize();
    app.userMedia(new UserMediaOptions());
    app.userMedia(ClientApp.videoOptions(DeviceCapability.DEVICE_ID,
        new DeviceConstraint(ClientApp.playlistUrl(folder, "#EXTM3U\n#EXTINF:2,\nsegment.ts\n")))).getMediaStream().createRenderer()
        .start(new AndroidVideoRenderSurface(new SurfaceView(app.context).getHolder()));

    app.pcast.shutdown();

    assertNull(app.pcast.getSessionId());
    final String log = app.log();
    assertTrue(log, log.contains("Frame grabber has stopped"));
    assertTrue(log, log.contains("PlayerRenderDevice.release"));
    // initialize above already logs the first network type, so this line only needs to appear
    // somewhere in the log.
    assertTrue(log, log.contains("Network connection type changed to"));
  }

  @Test
  public void enumeratesCamerasScreenAndMicrophone() {
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
    ClientApp.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
    // With a media projection set, the screen shows up as a VIDEO SYSTEM_OUTPUT device; it is set
    // back to null afterwards so it is not left set.
    AndroidPCastFactory.setMediaProjection(standin.devices.ScreenCaptureConsent.grant(app.context));
    final List<String> devices = new ArrayList<>();
    // Passing null lists every device. Each line is prefixed with its filter, and the expected
    // order is front camera (USER), back camera (ENVIRONMENT), screen, then microphone.
    for (final MediaType filter : new MediaType[] {MediaType.VIDEO, MediaType.AUDIO, null}) {
      app.pcast.enumerateSourceDevices((p, infos) -> {
        for (final SourceDeviceInfo info : infos) {
          devices.add(filter + ":" + info.mediaType + " " + info.deviceType + " " + info.facingMode);
        }
      }, filter);
    }
    AndroidPCastFactory.setMediaProjection(null);

    assertEquals(Arrays.asList("VIDEO:VIDEO PHYSICAL USER", "VIDEO:VIDEO PHYSICAL ENVIRONMENT",
        "VIDEO:VIDEO SYSTEM_OUTPUT UNDEFINED", "AUDIO:AUDIO PHYSICAL UNDEFINED",
        "null:VIDEO PHYSICAL USER", "null:VIDEO PHYSICAL ENVIRONMENT", "null:VIDEO SYSTEM_OUTPUT UNDEFINED",
        "null:AUDIO PHYSICAL UNDEFINED"), devices);
  }

  @Test
  public void userMediaOfACameraAppliesNewOptions() {
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
    ClientApp.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
    final UserMediaStream userMedia = app.userMedia(
        ClientApp.videoOptions(DeviceCapability.FACING_MODE, new DeviceConstraint(FacingMode.USER)));
    // FacingMode USER opens camera 0, the front one; the default audio plus this video gives two
    // tracks.
    assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
    final MediaStream mediaStream = userMedia.getMediaStream();
    assertEquals(1, mediaStream.getAudioTracks().length);
    assertEquals(1, mediaStream.getVideoTracks().length);
    assertEquals(2, mediaStream.getTracks().length);

    // Applying options with device id camera-1 reopens the back camera, id 1.
    userMedia.applyOptions(ClientApp.videoOptions(DeviceCapability.DEVICE_ID, new DeviceConstraint("camera-1")));
    assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

    userMedia.setLastVideoFrameCapturedReceivedCallback(new AndroidLastFrameCapturedCallback() {
      @Override
      public void onBitmapEvent(UserMediaStream stream, Bitmap bitmap) {
        events.add(bitmap);
      }
    });
    userMedia.requestLastVideoFrameCaptured();
    // The callback is reached once, with a null bitmap.
    assertEquals(Arrays.asList((Object) null), events);
  }

  @Test
  public void publishedStreamIsListedSubscribedAndEndsItsSubscribersWhenStopped() {
    final MediaStream published = app.userMedia(audioOnly()).getMediaStream();
    final Publisher publisher = app.publish(published, "news");
    final Publisher[] tagged = new Publisher[1];
    app.pcast.publish(app.streamToken("tagged"), published, (p, status, pub) -> tagged[0] = pub,
        new String[] {"channel"});
    // Publishing the same stream again under another token and with a tag gives a separate stream
    // id.
    assertNotEquals(publisher.getStreamId(), tagged[0].getStreamId());

    final String[][] started = new String[1][];
    app.admin.listStreams(APP, SECRET, (p, s, streams) -> started[0] = streams, "started", 1000);
    assertTrue(Arrays.asList(started[0]).contains(publisher.getStreamId()));

    final MediaStream subscribed = app.subscribe("news");
    subscribed.setStreamEndedCallback((stream, reason, message) -> events.add("subscriber " + reason));
    publisher.setPublisherEndedCallback((pub, reason, message) -> events.add("publisher " + reason));
    assertFalse(publisher.hasEnded());

    // Stopping the publisher ends both sides, the publisher callback first, each with reason
    // ENDED.
    publisher.stop();

    assertTrue(publisher.hasEnded());
    assertEquals(Arrays.asList("publisher ENDED", "subscriber ENDED"), events);
  }

  @Test
  public void subscriberRendersAPublishedUriSource() throws Exception {
    final String uri = ClientApp.playlistUrl(folder, ClientApp.MEDIA_PLAYLIST);
    app.publish(app.userMedia(ClientApp.videoOptions(DeviceCapability.DEVICE_ID, new DeviceConstraint(uri)))
        .getMediaStream(), "movie");
    final MediaStream subscribed = app.subscribe("movie");
    final MediaStreamTrack video = subscribed.getVideoTracks()[0];
    // Disabling the subscribed video track leaves the audio track enabled.
    video.setEnabled(false);
    assertFalse(video.isEnabled());
    assertTrue(subscribed.getAudioTracks()[0].isEnabled());

    final Renderer renderer = subscribed.createRenderer();
    renderer.setDataQualityChangedCallback((r, status, reason) -> events.add(status + " " + reason));
    renderer.setLastVideoFrameRenderedReceivedCallback(new AndroidLastFrameRenderedCallback() {
      @Override
      public void onBitmapEvent(Renderer r, Bitmap bitmap) {
        events.add(bitmap);
      }
    });
    assertEquals(RendererStartStatus.OK,
        renderer.start(new AndroidVideoRenderSurface(new SurfaceView(app.context).getHolder())));
    ClientApp.runMainLooperFor(100);
    // After the main looper runs, the data-quality callback has fired exactly once, with ALL and
    // NONE.
    assertEquals(Arrays.asList("ALL NONE"), events);

    renderer.muteAudio();
    renderer.unmuteAudio();
    renderer.requestLastVideoFrameRendered();
    // The rendered-frame request yields a null bitmap, and the display width is still 0.
    assertNull(events.get(1));
    assertEquals(0, renderer.getVideoDisplayDimensions().width);
    renderer.stop();
    // start() without an argument after stop returns OK, unlike start(null), which
    // ArgumentChecksTest shows is BAD_REQUEST.
    assertEquals(RendererStartStatus.OK, renderer.start());

    subscribed.setStreamEndedCallback((stream, reason, message) -> events.add("ended " + reason));
    subscribed.stop();
    // The subscriber's own stop fires its ended callback with ENDED as the third event.
    assertEquals("ended ENDED", events.get(2));
    assertTrue(app.log().contains("PlayerRenderDevice.play"));
  }

  @Test
  public void collectsWhatTheLoggerReceived() {
    com.ixletia.environment.Logger.warn("a line for the collector");
    final String[] collected = new String[2];
    // The collected text holds the earlier warning on its own line, prefixed with its level.
    app.pcast.collectLogMessages((p, status, messages) -> {
      collected[0] = status.name();
      collected[1] = messages;
    });
    assertEquals("OK", collected[0]);
    assertTrue(collected[1].contains("\nWARN a line for the collector"));
  }

  @Test
  public void closingReleasesWhatTheEngineHeld() throws Exception {
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    final UserMediaStream camera = app.userMedia(new UserMediaOptions());
    final Renderer renderer = app.userMedia(ClientApp.videoOptions(DeviceCapability.DEVICE_ID,
        new DeviceConstraint(ClientApp.playlistUrl(folder, "#EXTM3U\n"))))
        .getMediaStream().createRenderer();
    renderer.start(new AndroidVideoRenderSurface(new SurfaceView(app.context).getHolder()));

    // Closing without stopping first must still stop the camera's frame grabber and release the
    // player.
    camera.close();
    renderer.close();

    final String log = app.log();
    assertTrue(log, log.contains("Frame grabber has stopped"));
    assertTrue(log, log.contains("PlayerRenderDevice.release"));
  }

  @Test
  public void credentialsAndTokensThePlatformDidNotIssueAreUnauthorized() {
    final PCastAdmin admin = AndroidPCastFactory.createPCastAdmin(app.context);
    admin.start(APP, "", (p, status, id) -> events.add(status), null, null);
    admin.issueAuthenticationToken("", SECRET, (p, status, token) -> events.add(status));
    admin.issueStreamToken(APP, "", "session", (p, status, token) -> events.add(status));
    admin.listStreams("", SECRET, (p, status, streams) -> events.add(status));
    final PCast pcast = AndroidPCastFactory.createPCast(app.context);
    pcast.start("forged", (p, status, id) -> events.add(status), null, null);
    final ClientApp other = new ClientApp();
    app.pcast.publish(other.streamToken("theirs"), app.userMedia(audioOnly()).getMediaStream(),
        (p, status, publisher) -> events.add(status));
    app.pcast.subscribe("forged", (p, status, stream) -> events.add(status));

    // Seven calls give seven UNAUTHORIZED results, in order. They are wrong credentials for the
    // admin start, for both token kinds and for the listing, then a made-up client token, a stream
    // token from another ClientApp, and a made-up subscribe token. Empty credentials count as
    // wrong, not as missing, which null gives (BAD_REQUEST).
    final Object[] unauthorized = new Object[7];
    Arrays.fill(unauthorized, RequestStatus.UNAUTHORIZED);
    assertArrayEquals(unauthorized, events.toArray());
    assertNull(pcast.getSessionId());
  }

  @Test
  public void subscribingToAnAliasThatNothingPublishesIsGone() {
    app.pcast.subscribe(app.streamToken("nobody"), (p, status, stream) -> events.addAll(Arrays.asList(status, stream)));
    // A valid token for an alias that nobody publishes gives GONE and a null stream.
    assertEquals(Arrays.asList(RequestStatus.GONE, null), events);
  }

  @Test
  public void unknownDeviceIdFails() {
    app.pcast.getUserMedia(ClientApp.videoOptions(DeviceCapability.DEVICE_ID, new DeviceConstraint("camera-9")),
        (p, status, stream) -> events.addAll(Arrays.asList(status, stream)));
    // camera-9 names no device here, so the call gives FAILED and a null stream.
    assertEquals(Arrays.asList(RequestStatus.FAILED, null), events);
  }
}
