/*
 * Tests screen capture through the SDK with a media projection handed to AndroidPCastFactory,
 * reaching into private fields to check what the grabber built. The grabber records the screen
 * into a virtual display at the real screen size. An ImageReader behind a scaler then receives
 * frames with 640 pixels on the shorter side and the longer side scaled to match. Rotation must
 * rebuild the virtual display, and stop must release the display, the scaler and the reader.
 * Without a projection nothing starts, and a log line says why. An After method clears the
 * projection so it never carries into the next test.
 */
package com.ixletia.media.video.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.ixletia.ClientApp;
import com.ixletia.pcast.DeviceCapability;
import com.ixletia.pcast.DeviceConstraint;
import com.ixletia.pcast.UserMediaStream;
import com.ixletia.pcast.android.AndroidLastFrameCapturedCallback;
import com.ixletia.pcast.android.AndroidPCastFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.devices.ScreenCaptureConsent;

@RunWith(RobolectricTestRunner.class)
public class ScreenGrabberTest {
  private final ClientApp app = new ClientApp();
  private final Display screen =
      ((WindowManager) app.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

  @After
  public void withdrawConsent() {
    AndroidPCastFactory.setMediaProjection(null);
  }

  /** The grabber that the engine started for the screen source. */
  private static ScreenGrabber grabberOf(UserMediaStream userMedia) {
    // The engine's source object is read from the shadow of the user media stream, and its grabber
    // is read from that source.
    return ReflectionHelpers.getField(ReflectionHelpers.getField(Shadow.extract(userMedia), "source"), "grabber");
  }

  private static VirtualDisplay virtualDisplayOf(ScreenGrabber grabber) {
    return ReflectionHelpers.getField(grabber, "virtualDisplay_");
  }

  private void assertCapturedAtScreenSizeAndReadAt640OnTheShorterSide(ScreenGrabber grabber) {
    final DisplayMetrics real = new DisplayMetrics();
    screen.getRealMetrics(real);
    final DisplayMetrics captured = new DisplayMetrics();
    virtualDisplayOf(grabber).getDisplay().getRealMetrics(captured);
    assertEquals(real.widthPixels, captured.widthPixels);
    assertEquals(real.heightPixels, captured.heightPixels);

    final int shorter = Math.min(real.widthPixels, real.heightPixels);
    // For a 1080x1920 screen: 640 * 1920 / 1080 = 1137.8, halved to 568.9, rounded to 569 and
    // doubled to 1138. The longer side therefore stays even, and the reader is 640x1138.
    final int longer = (int) Math.round(640.0 * Math.max(real.widthPixels, real.heightPixels) / shorter / 2) * 2;
    final ImageReader reader = ReflectionHelpers.getField(grabber, "imageReader_");
    // Portrait puts 640 on the width, and landscape puts it on the height.
    assertEquals(real.widthPixels < real.heightPixels ? 640 : longer, reader.getWidth());
    assertEquals(real.widthPixels < real.heightPixels ? longer : 640, reader.getHeight());
  }

  @Test
  public void capturesTheScreenThroughTheScalerUntilStopped() {
    AndroidPCastFactory.setMediaProjection(ScreenCaptureConsent.grant(app.context));
    final UserMediaStream userMedia =
        app.userMedia(ClientApp.videoOptions(DeviceCapability.DEVICE_ID, new DeviceConstraint("screen")));
    final ScreenGrabber grabber = grabberOf(userMedia);
    assertCapturedAtScreenSizeAndReadAt640OnTheShorterSide(grabber);

    // Posting one canvas to the virtual display's surface gives the grabber a frame. The 50 ms of
    // looper time then lets that frame arrive.
    final Surface screenContent = virtualDisplayOf(grabber).getSurface();
    final Canvas canvas = screenContent.lockCanvas(null);
    screenContent.unlockCanvasAndPost(canvas);
    ClientApp.runMainLooperFor(50);
    final ImageReader reader = ReflectionHelpers.getField(grabber, "imageReader_");
    final String[] captured = new String[1];
    userMedia.setLastVideoFrameCapturedReceivedCallback(new AndroidLastFrameCapturedCallback() {
      @Override
      public void onBitmapEvent(UserMediaStream stream, Bitmap bitmap) {
        captured[0] = bitmap.getWidth() + "x" + bitmap.getHeight();
      }
    });
    userMedia.requestLastVideoFrameCaptured();
    // The captured bitmap must have the reader's size, not the screen's size.
    assertEquals(reader.getWidth() + "x" + reader.getHeight(), captured[0]);

    // The display count is taken before stop, and stopping must remove exactly one display.
    final int displays = ((DisplayManager) app.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length;
    grabber.stop();
    assertNull(virtualDisplayOf(grabber));
    assertNull(ReflectionHelpers.getField(grabber, "scaler_"));
    assertNull(ReflectionHelpers.getField(grabber, "imageReader_"));
    assertEquals(displays - 1,
        ((DisplayManager) app.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length);
  }

  @Test
  public void rotationRebuildsTheVirtualDisplay() {
    AndroidPCastFactory.setMediaProjection(ScreenCaptureConsent.grant(app.context));
    final ScreenGrabber grabber =
        grabberOf(app.userMedia(ClientApp.videoOptions(DeviceCapability.DEVICE_ID, new DeviceConstraint("screen"))));
    final VirtualDisplay before = virtualDisplayOf(grabber);
    final OrientationEventListener orientation = ReflectionHelpers.getField(grabber, "orientationEventListener_");

    // A 5-degree change, with the screen rotation unchanged, must keep the same virtual display.
    orientation.onOrientationChanged(5);
    assertSame(before, virtualDisplayOf(grabber));

    // Once the screen reports ROTATION_90, the orientation change must build a new display sized
    // for the rotated screen.
    shadowOf(screen).setRotation(Surface.ROTATION_90);
    orientation.onOrientationChanged(90);
    assertNotSame(before, virtualDisplayOf(grabber));
    assertCapturedAtScreenSizeAndReadAt640OnTheShorterSide(grabber);
    grabber.stop();
  }

  @Test
  public void withoutMediaProjectionNothingStarts() {
    // Uses handle -1, with no projection set because the After method cleared any earlier one.
    final ScreenGrabber grabber = new ScreenGrabber(-1);
    grabber.start(640, 480, 30);
    grabber.stop();

    assertNull(virtualDisplayOf(grabber));
    assertTrue(app.log().contains("MediaProjection not set, cannot start screen capture"));
  }
}
