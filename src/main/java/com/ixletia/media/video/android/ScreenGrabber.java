/*
 * Captures the device screen into a native video source by mirroring the default display through a
 * MediaProjection virtual display. The virtual display draws at full screen size into a
 * SurfaceScaler, which scales into an ImageReader whose shorter side is 640 pixels. Each RGBA
 * frame the reader delivers is throttled by timestamp and handed to native code with its strides.
 * start builds this chain and watches rotation, rebuilding the display whenever the rotation
 * changes, and stop tears it down.
 */
package com.ixletia.media.video.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.ixletia.environment.Logger;
import com.ixletia.environment.android.AndroidContext;
import com.ixletia.media.opengl.android.SurfaceScaler;
import com.ixletia.system.PhenixAssert;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class ScreenGrabber implements ImageReader.OnImageAvailableListener {
  /**
   * Target length in pixels of the shorter side of captured frames; the longer side is derived
   * from the screen's aspect ratio.
   */
  private static final int DEFAULT_LESSER_DIMENSION = 640;
  private static final int IMAGE_FORMAT = PixelFormat.RGBA_8888;
  /**
   * Maximum number of images the reader may hold at once; every acquired image is closed to free
   * its slot.
   */
  private static final int IMAGE_COUNT = 3;
  /**
   * The derived longer side is rounded to a multiple of this value.
   */
  private static final int DIMENSION_ALIGNMENT = 2;
  /**
   * Added to the requested frame rate before deriving the minimum gap, so the gap is slightly
   * shorter than one nominal frame period.
   */
  private static final int FRAME_RATE_LIMIT_MARGIN = 2;

  private final long nativeVideoSource_;
  private final int bitsPerPixel_;

  private int width_;
  private int height_;
  private long minimumFrameDurationInMilliseconds_;

  private int actualWidth_;
  private int actualHeight_;
  /**
   * Timestamp in nanoseconds of the last frame passed on; starting at zero lets the first frame
   * through.
   */
  private long lastFrameTimeStamp_ = 0;
  private int currentRotation_;

  private MediaProjection mediaProjection_;
  private VirtualDisplay virtualDisplay_;
  private ImageReader imageReader_;
  private SurfaceScaler scaler_;
  private OrientationEventListener orientationEventListener_;

  public ScreenGrabber(long nativeVideoSource) {
    nativeVideoSource_ = nativeVideoSource;

    PixelFormat pixelFormat = new PixelFormat();
    PixelFormat.getPixelFormatInfo(IMAGE_FORMAT, pixelFormat);
    bitsPerPixel_ = pixelFormat.bitsPerPixel;
  }

  public synchronized void start(int width, int height, int frameRate) {
    width_ = width;
    height_ = height;
    // Example: frameRate 30 gives 1000 / 32 = 31.25, rounded to 31 ms, so frames closer than 31 ms
    // apart are dropped.
    minimumFrameDurationInMilliseconds_ = Math.round(1000.0 / (frameRate + FRAME_RATE_LIMIT_MARGIN));

    mediaProjection_ = AndroidContext.getMediaProjection();
    // Without a projection nothing is built and no orientation listener is installed; stop still
    // works because teardown checks each field for null.
    if (mediaProjection_ == null) {
      Logger.error("MediaProjection not set, cannot start screen capture");
      return;
    }

    // Android 14 and later refuse createVirtualDisplay until a callback is registered.
    mediaProjection_.registerCallback(new MediaProjection.Callback() {}, new Handler(Looper.getMainLooper()));

    currentRotation_ = getDisplayRotation();
    initializeVirtualDisplay();

    orientationEventListener_ = new OrientationEventListener(AndroidContext.getContext()) {
      @Override
      public void onOrientationChanged(int orientation) {
        int newRotation = getDisplayRotation();
        // Rotation is read from the display rather than from the sensor angle, so only a change in
        // display rotation causes a rebuild.
        if (newRotation != currentRotation_) {
          currentRotation_ = newRotation;
          // The chain is recreated because the output width and height swap when the screen turns.
          tearDownVirtualDisplay();
          initializeVirtualDisplay();
        }
      }
    };
    orientationEventListener_.enable();
  }

  private int getDisplayRotation() {
    WindowManager windowManager = (WindowManager) AndroidContext.getContext().getSystemService(Context.WINDOW_SERVICE);
    PhenixAssert.phenixAssert(windowManager != null, "WindowManager is null");

    return windowManager.getDefaultDisplay().getRotation();
  }

  /**
   * Order matters: the reader exists before the scaler, which draws into the reader's surface, and
   * the scaler before the virtual display, which renders into the scaler's surface.
   */
  private void initializeVirtualDisplay() {
    WindowManager windowManager = (WindowManager) AndroidContext.getContext().getSystemService(Context.WINDOW_SERVICE);
    PhenixAssert.phenixAssert(windowManager != null, "WindowManager is null");

    DisplayMetrics displayMetrics = new DisplayMetrics();
    PhenixAssert.phenixAssert(displayMetrics != null, "DisplayMetrics is null");

    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    updateDimensionsForAspectRatio(displayMetrics);

    PhenixAssert.phenixAssert(Looper.getMainLooper() != null, "MainLooper is null");
    Handler mainHandler = new Handler(Looper.getMainLooper());

    PhenixAssert.phenixAssert(mainHandler != null, "Handler is null");
    imageReader_ = ImageReader.newInstance(actualWidth_, actualHeight_, IMAGE_FORMAT, IMAGE_COUNT);

    PhenixAssert.phenixAssert(imageReader_ != null, "ImageReader is null");
    imageReader_.setOnImageAvailableListener(this, mainHandler);
    scaler_ = new SurfaceScaler(
      imageReader_.getSurface(), displayMetrics.widthPixels, displayMetrics.heightPixels, actualWidth_, actualHeight_, IMAGE_FORMAT);

    // The virtual display has the full screen size and density; the downscale to actualWidth_ by
    // actualHeight_ happens in the scaler.
    virtualDisplay_ = mediaProjection_.createVirtualDisplay("Phenix Screen Capture",
      displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi,
      DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
      scaler_.getSurface(), null, mainHandler);

    PhenixAssert.phenixAssert(virtualDisplay_ != null, "Virtual display is null");
    Logger.info("Created virtual display with dimensions [" + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + "]");
  }

  /**
   * Example: a 1080 by 2340 portrait screen gives 640 * 2340 / 1080 = 1386.67, halved to 693.33,
   * rounded to 693 and doubled to 1386, so output is 640 by 1386. A square screen takes the else
   * branch and gives 640 by 640.
   */
  private void updateDimensionsForAspectRatio(DisplayMetrics displayMetrics) {
    int greaterDimension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    int lesserDimension = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

    int scaledGreaterDimension = (int) Math.round(DEFAULT_LESSER_DIMENSION * ((double) (greaterDimension) / lesserDimension) / DIMENSION_ALIGNMENT)
      * DIMENSION_ALIGNMENT;

    if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
      actualHeight_ = DEFAULT_LESSER_DIMENSION;
      actualWidth_ = scaledGreaterDimension;
    } else {
      actualWidth_ = DEFAULT_LESSER_DIMENSION;
      actualHeight_ = scaledGreaterDimension;
    }
  }

  public synchronized void stop() {
    tearDownVirtualDisplay();
    if (orientationEventListener_ != null) {
      orientationEventListener_.disable();
      orientationEventListener_ = null;
    }
  }

  /**
   * Released in reverse construction order so the virtual display stops rendering before the
   * scaler and reader behind it are freed; each field is nulled, so repeated calls do nothing.
   */
  private void tearDownVirtualDisplay() {
    if (virtualDisplay_ != null) {
      virtualDisplay_.release();
      virtualDisplay_ = null;
    }

    if (scaler_ != null) {
      scaler_.release();
      scaler_ = null;
    }

    if (imageReader_ != null) {
      imageReader_.close();
      imageReader_ = null;
    }
  }

  @Override
  public void onImageAvailable(ImageReader reader) {
    // Takes the newest image and discards older queued ones, so a backlog is dropped rather than
    // delivered late.
    Image image = reader.acquireLatestImage();
    if (image == null) {
      Logger.info("onImageAvailable: received null Image");
      return;
    }

    // Rejects images whose size no longer matches the current output, as with a frame produced
    // around a rotation rebuild.
    if (image.getWidth() != actualWidth_ || image.getHeight() != actualHeight_) {
      Logger.error("Screen capture: expected image dimensions [" + actualWidth_ + "x" + actualHeight_
        + "], received [" + image.getWidth() + "x" + image.getHeight() + "]");
      image.close();
      return;
    }

    long timeStamp = image.getTimestamp();
    // Example: with a 31 ms minimum the threshold is 31,000,000 ns; a frame 20 ms after the last
    // one is closed and skipped, and lastFrameTimeStamp_ stays unchanged.
    if (timeStamp - lastFrameTimeStamp_ < minimumFrameDurationInMilliseconds_ * 1000 * 1000) {
      image.close();
      return;
    }
    lastFrameTimeStamp_ = timeStamp;

    int numberOfPlanes = image.getPlanes().length;
    if (numberOfPlanes > 1) {
      Logger.warn("Screen capture: received image with [" + numberOfPlanes + "] planes, ignoring all but the first one");
    }

    Image.Plane plane = image.getPlanes()[0];
    PhenixAssert.phenixAssert(plane != null, "First image plane is null");

    ByteBuffer buffer = plane.getBuffer();
    // The image is closed only after this call returns; once closed, the plane buffer is no longer
    // valid and the reader may reuse the slot.
    onFrameReceived(
      nativeVideoSource_, buffer, actualWidth_, actualHeight_, plane.getRowStride(), plane.getPixelStride(), IMAGE_FORMAT, timeStamp);

    image.close();
  }

  private native void onFrameReceived(
    long nativeVideoSource,
    Buffer buffer,
    long width, long height,
    long rowStride, long pixelStride,
    int format, long timeStamp);
}
