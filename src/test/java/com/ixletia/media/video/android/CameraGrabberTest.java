/*
 * Tests camera capture both through the full SDK path and through a CameraGrabber driven by hand.
 * ClientApp.addCamera registers Robolectric cameras, and user media is requested with capability
 * constraints. Frames are checked by asking for the last captured or rendered bitmap and recording
 * its size and first pixel in one ordered event list. The hand-driven tests reach the grabber's
 * private camera and preview callback to feed frames directly, covering the rate limit, the size
 * check and a retry after a failed start.
 */
package com.ixletia.media.video.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.ixletia.ClientApp;
import com.ixletia.pcast.DeviceCapability;
import com.ixletia.pcast.DeviceConstraint;
import com.ixletia.pcast.FacingMode;
import com.ixletia.pcast.FlashMode;
import com.ixletia.pcast.Renderer;
import com.ixletia.pcast.UserMediaStream;
import com.ixletia.pcast.android.AndroidLastFrameCapturedCallback;
import com.ixletia.pcast.android.AndroidLastFrameRenderedCallback;
import com.ixletia.pcast.android.AndroidVideoRenderSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraGrabberTest {
  private final ClientApp app = new ClientApp();
  private final List<Object> events = new ArrayList<>();

  private void requestCapturedFrame(UserMediaStream userMedia) {
    userMedia.setLastVideoFrameCapturedReceivedCallback(new AndroidLastFrameCapturedCallback() {
      @Override
      public void onBitmapEvent(UserMediaStream stream, Bitmap bitmap) {
        // A null bitmap is recorded as null. Otherwise the size and the pixel at (0, 0) are
        // recorded, so two frames of equal size can still be told apart.
        events.add(bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getPixel(0, 0));
      }
    });
    userMedia.requestLastVideoFrameCaptured();
  }

  @Test
  public void capturesFromTheRequestedCameraUntilItsStreamStops() {
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    ClientApp.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    // Two cameras are registered so the facing constraint has a choice. USER must pick id 1, the
    // front camera.
    final UserMediaStream userMedia = app.userMedia(ClientApp.videoOptions(
        DeviceCapability.FACING_MODE, new DeviceConstraint(FacingMode.USER),
        DeviceCapability.WIDTH, new DeviceConstraint(320),
        DeviceCapability.HEIGHT, new DeviceConstraint(240),
        DeviceCapability.FRAME_RATE, new DeviceConstraint(15),
        DeviceCapability.FLASH_MODE, new DeviceConstraint(FlashMode.ALWAYS_ON)));
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    final Camera.Parameters parameters = Camera.open(1).getParameters();
    // FlashMode.ALWAYS_ON must appear on the camera as torch mode.
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
    assertEquals(15, parameters.getPreviewFrameRate());

    app.publish(userMedia.getMediaStream(), "camera");
    final Renderer renderer = app.subscribe("camera").createRenderer();
    renderer.setVideoDisplayDimensionsChangedCallback((r, size) -> events.add(size.width + "x" + size.height));
    renderer.setLastVideoFrameRenderedReceivedCallback(new AndroidLastFrameRenderedCallback() {
      @Override
      public void onBitmapEvent(Renderer r, Bitmap bitmap) {
        events.add(bitmap.getWidth() + "x" + bitmap.getHeight());
      }
    });
    renderer.start(new AndroidVideoRenderSurface(new SurfaceView(app.context).getHolder()));
    // A second of looper time lets frames reach the renderer. After the requests, events hold the
    // dimension change, the captured frame and the rendered frame, in that order.
    ClientApp.runMainLooperFor(1000);
    requestCapturedFrame(userMedia);
    renderer.requestLastVideoFrameRendered();
    assertEquals("320x240", events.get(0));
    assertTrue((String) events.get(1), ((String) events.get(1)).startsWith("320x240 "));
    assertEquals("320x240", events.get(2));
    assertEquals(320, renderer.getVideoDisplayDimensions().width);
    assertEquals(240, renderer.getVideoDisplayDimensions().height);

    // After the stream stops and more time passes, a new request must return the same captured
    // frame as before, showing that no new frame arrived.
    userMedia.getMediaStream().stop();
    ClientApp.runMainLooperFor(1000);
    requestCapturedFrame(userMedia);
    assertEquals(events.get(1), events.get(3));
    assertTrue(app.log().contains("Frame grabber has stopped"));
  }

  @Test
  public void consecutiveFramesChangeAndFramesFasterThanTheRateOrOfTheWrongSizeAreDropped() throws Exception {
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    // With no constraints, the only camera, the back one, is used.
    final UserMediaStream userMedia = app.userMedia(ClientApp.videoOptions());
    ClientApp.runMainLooperFor(100);
    requestCapturedFrame(userMedia);
    ClientApp.runMainLooperFor(100);
    requestCapturedFrame(userMedia);
    // Two frames taken 100 ms apart must differ.
    assertNotEquals(events.get(0), events.get(1));

    final CameraGrabber grabber = new CameraGrabber(-1);
    grabber.start(0, 640, 480, 30, Camera.CameraInfo.CAMERA_FACING_BACK);
    final Camera.PreviewCallback frameCatcher = ReflectionHelpers.getField(grabber, "frameCatcher_");
    final Camera camera = ReflectionHelpers.getField(grabber, "camera_");
    // 640 * 480 * 3 / 2 = 460800 bytes, the 12-bits-per-pixel size of a 640x480 YUV 4:2:0 frame.
    // This matches the expected size in the log line asserted below.
    final byte[] frame = new byte[640 * 480 * 3 / 2];

    // The second frame comes with no time passed and is dropped under the 30 fps limit, so the
    // count stays at 1.
    frameCatcher.onPreviewFrame(frame, camera);
    frameCatcher.onPreviewFrame(frame, camera);
    assertEquals(1, (int) ReflectionHelpers.getField(frameCatcher, "framesCaptured_"));
    // 40 ms is more than 1000 / 30 ≈ 33.3 ms, one frame period at 30 fps, so timing alone does not
    // hold back the next frame. The 16-byte buffer is then rejected for its size.
    ShadowSystemClock.advanceBy(Duration.ofMillis(40));
    frameCatcher.onPreviewFrame(new byte[16], camera);
    assertEquals(1, (int) ReflectionHelpers.getField(frameCatcher, "framesCaptured_"));
    ShadowSystemClock.advanceBy(Duration.ofMillis(40));
    frameCatcher.onPreviewFrame(frame, camera);
    assertEquals(2, (int) ReflectionHelpers.getField(frameCatcher, "framesCaptured_"));
    assertTrue(app.log().contains("bad size, got [16] bytes, expected [460800] bytes"));
    grabber.stop();
  }

  @Test
  public void aStartThatFailsPartWayCanBeRetried() throws Exception {
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    final Camera.Parameters parameters = Camera.open(0).getParameters();
    // With only YUYV offered, start fails part way. After yuv420sp is offered, the same grabber
    // must start and set up its preview callback.
    parameters.set("preview-format-values", "yuv422i-yuyv");
    final CameraGrabber grabber = new CameraGrabber(-1);
    assertThrows(UnsupportedOperationException.class,
        () -> grabber.start(0, 640, 480, 30, Camera.CameraInfo.CAMERA_FACING_BACK));

    parameters.set("preview-format-values", "yuv420sp");
    grabber.start(0, 640, 480, 30, Camera.CameraInfo.CAMERA_FACING_BACK);
    assertNotNull(ReflectionHelpers.getField(grabber, "frameCatcher_"));
    grabber.stop();
  }

  @Test
  public void noCameraWithTheFacingLogsAndDeliversNothing() {
    // Only a front camera exists, so the ENVIRONMENT constraint matches no camera.
    ClientApp.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
    final UserMediaStream userMedia = app.userMedia(ClientApp.videoOptions(
        DeviceCapability.FACING_MODE, new DeviceConstraint(FacingMode.ENVIRONMENT)));
    ClientApp.runMainLooperFor(500);
    requestCapturedFrame(userMedia);
    userMedia.getMediaStream().stop();

    // The single request yields a null bitmap, which is recorded as null.
    assertEquals(Arrays.asList((Object) null), events);
    final String log = app.log();
    assertTrue(log, log.contains("No camera found with facing [0]"));
  }
}
