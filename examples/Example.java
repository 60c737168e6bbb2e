/*
 * Drives the SDK end to end inside a Robolectric test. Every callback stores its result in a
 * shared two-slot array, and the code reads that slot right after the call, so each step assumes
 * its callback has already run. An admin issues the authentication token that starts the PCast
 * session, and that session's id then scopes every stream token. A front camera is registered,
 * captured, published, subscribed to and rendered onto a surface. A temporary HLS playlist is then
 * published and played the same way onto the same surface. The main looper is advanced by hand
 * wherever frames or player events must happen.
 */
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.ixletia.pcast.DeviceCapability;
import com.ixletia.pcast.DeviceConstraint;
import com.ixletia.pcast.Dimensions;
import com.ixletia.pcast.FacingMode;
import com.ixletia.pcast.MediaStream;
import com.ixletia.pcast.PCast;
import com.ixletia.pcast.PCastAdmin;
import com.ixletia.pcast.Publisher;
import com.ixletia.pcast.Renderer;
import com.ixletia.pcast.SourceDeviceInfo;
import com.ixletia.pcast.UserMediaOptions;
import com.ixletia.pcast.UserMediaStream;
import com.ixletia.pcast.android.AndroidLastFrameCapturedCallback;
import com.ixletia.pcast.android.AndroidPCastFactory;
import com.ixletia.pcast.android.AndroidVideoRenderSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * An app's part, run under Robolectric as the host: admin, session, devices, camera, publish,
 * subscribe and render, HLS from a URI source, stream list, logs. It prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  private static final String APPLICATION_ID = "example-application";
  private static final String SECRET = "example-secret";

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Slot 0 holds the latest token and slot 1 the latest stream or publisher. Both are overwritten
   * step by step, so each value must be read before the next call that writes the same slot.
   */
  private final Object[] last = new Object[2];

  private static void print(String step, Object... values) {
    System.out.println("[example] " + step + ": " + Arrays.toString(values));
  }

  /**
   * Advances Robolectric's paused main looper by the given time and runs any work posted to it
   * that falls due. Without this, nothing posted to the main thread ever runs.
   */
  private static void runFor(long milliseconds) {
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
  }

  /**
   * Builds options with exactly one video constraint for one capability and leaves the rest of the
   * options untouched.
   */
  private static UserMediaOptions video(DeviceCapability capability, DeviceConstraint constraint) {
    final UserMediaOptions options = new UserMediaOptions();
    options.getVideoOptions().capabilityConstraints.put(capability, Collections.singletonList(constraint));
    return options;
  }

  /**
   * Issues a token for the alias under the given session and returns it at once. The result is
   * null if the callback has not run by then.
   */
  private String streamToken(PCastAdmin admin, String sessionId, String alias) {
    admin.issueStreamToken(APPLICATION_ID, SECRET, sessionId, (p, status, token) -> last[0] = token, alias);
    print("stream token for " + alias, last[0]);
    return (String) last[0];
  }

  @Test
  public void run() throws Exception {
    final PCastAdmin admin = AndroidPCastFactory.createPCastAdmin(context);
    admin.start(APPLICATION_ID, SECRET, (p, status, sessionId) -> print("admin start", status, sessionId), null, null);
    // The token stored in slot 0 is what start consumes below, so this call must come first.
    admin.issueAuthenticationToken(APPLICATION_ID, SECRET, (p, status, token) -> {
      print("authentication token", status, token);
      last[0] = token;
    });

    final PCast pcast = AndroidPCastFactory.createPCast(context);
    pcast.initialize();
    pcast.start((String) last[0], (p, status, sessionId) -> print("start", status, sessionId),
        p -> print("online", p.getSessionId()), p -> print("offline"));
    // Read once, after start, and used as the session for every stream token issued below.
    final String sessionId = pcast.getSessionId();

    // The device: one front camera, as Robolectric's camera stand-in allows.
    final Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    // Registers the camera under id 0 before enumeration and getUserMedia, so both of them see it.
    ShadowCamera.addCameraInfo(0, front);
    pcast.enumerateSourceDevices((p, devices) -> {
      for (final SourceDeviceInfo device : devices) {
        print("source device", device.id, device.name, device.mediaType, device.deviceType, device.facingMode);
      }
    }, null);

    // FacingMode.USER asks for the user-facing camera, which here is the only camera registered.
    pcast.getUserMedia(video(DeviceCapability.FACING_MODE, new DeviceConstraint(FacingMode.USER)),
        (p, status, stream) -> {
          print("camera user media", status);
          last[1] = stream;
        });
    final UserMediaStream camera = (UserMediaStream) last[1];
    // Lets the looper run for half a second after the camera opens, so that a frame can exist
    // before the last captured frame is requested.
    runFor(500);
    camera.setLastVideoFrameCapturedReceivedCallback(new AndroidLastFrameCapturedCallback() {
      @Override
      public void onBitmapEvent(UserMediaStream stream, Bitmap bitmap) {
        print("last frame captured", bitmap.getWidth() + "x" + bitmap.getHeight());
      }
    });
    camera.requestLastVideoFrameCaptured();

    // The token is issued for "example-camera" just before publishing. The publisher from the
    // callback replaces the camera stream in slot 1, which is why the camera was read into a local
    // first.
    pcast.publish(streamToken(admin, sessionId, "example-camera"), camera.getMediaStream(), (p, status, publisher) -> {
      print("publish camera", status, publisher.getStreamId());
      last[1] = publisher;
    });
    final Publisher publisher = (Publisher) last[1];
    publisher.setPublisherEndedCallback((pub, reason, message) -> print("publisher ended", reason));

    // A fresh token for the same alias is issued for the subscription.
    pcast.subscribe(streamToken(admin, sessionId, "example-camera"), (p, status, stream) -> {
      print("subscribe camera", status, stream.getTracks().length + " tracks");
      last[1] = stream;
    });
    final MediaStream subscribed = (MediaStream) last[1];
    subscribed.setStreamEndedCallback((stream, reason, message) -> print("subscribed stream ended", reason));
    final Renderer renderer = subscribed.createRenderer();
    renderer.setVideoDisplayDimensionsChangedCallback((r, size) -> print("dimensions changed", size.width + "x" + size.height));
    // The HLS player below reuses this same surface.
    final AndroidVideoRenderSurface surface = new AndroidVideoRenderSurface(new SurfaceView(context).getHolder());
    print("renderer start", renderer.start(surface));
    // Gives the renderer looper time before its display dimensions are read.
    runFor(100);
    final Dimensions dimensions = renderer.getVideoDisplayDimensions();
    print("video display dimensions", dimensions.width + "x" + dimensions.height);

    // The playlist holds one four-second segment. The file is removed when the JVM exits.
    final File playlist = File.createTempFile("example", ".m3u8");
    playlist.deleteOnExit();
    Files.writeString(playlist.toPath(), "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\nsegment0.ts\n");
    pcast.getUserMedia(video(DeviceCapability.DEVICE_ID, new DeviceConstraint("file://" + playlist.getAbsolutePath())),
        (p, status, stream) -> {
          print("HLS user media", status);
          last[1] = stream;
        });
    pcast.publish(streamToken(admin, sessionId, "example-hls"), ((UserMediaStream) last[1]).getMediaStream(),
        (p, status, published) -> print("publish HLS", status, published.getStreamId()));
    // Slot 1 now receives the subscribed HLS stream, which overwrites the user media stream read
    // on the line before.
    pcast.subscribe(streamToken(admin, sessionId, "example-hls"), (p, status, stream) -> last[1] = stream);
    final Renderer player = ((MediaStream) last[1]).createRenderer();
    player.setDataQualityChangedCallback((r, status, reason) -> print("HLS player data quality", status, reason));
    print("HLS renderer start", player.start(surface));
    runFor(100);

    admin.listStreams(APPLICATION_ID, SECRET, (p, status, streams) -> print("list streams", status, Arrays.toString(streams)));
    // Stops only the camera publisher, and hasEnded is read right after to show the state that
    // stop leaves.
    publisher.stop();
    print("publisher has ended", publisher.hasEnded());
    pcast.collectLogMessages((p, status, messages) ->
        print("collected log", status, messages.split("\n").length + " lines"));

    // Teardown runs from the renderer to the session to the engine. The session id is printed
    // after shutdown to show what it reads once the engine is down.
    renderer.stop();
    pcast.stop();
    pcast.shutdown();
    print("shut down", pcast.getSessionId());
  }
}
