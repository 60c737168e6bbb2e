package com.ixletia.media.video.android;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.ixletia.environment.Logger;
import com.ixletia.environment.android.AndroidContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for encapsulating Android Camera interface. Abstracts the complexities of interacting with Android's
 * Camera API.
 * 
 */
/* package */final class CameraGrabber {
  /**
   * Each buffer goes back to the camera through addCallbackBuffer after onPreviewFrame, so this
   * many frames can be in flight at once.
   */
  private static final int NUM_CAMERA_PREVIEW_BUFFERS = 2;
  /**
   * For example, frameRate 30 gives round(1000 / 32) = 31 ms as the minimum gap between delivered
   * frames.
   */
  private static final int FRAME_RATE_LIMIT_MARGIN = 2;
  private Camera camera_;
  private FrameCatcher frameCatcher_;
  private SurfaceTexture surfaceTexture_;
  private int[] glTextures_ = null;

  /**
   * Source pointer
   */
  private long androidVideoSource_;
  
  // Camera state - is the camera running ?
  private AtomicBoolean isStarted_;
  
  // rotation angle required for the current camera and 
  // device orientation
  private int requiredRotation_;
  private int cameraId_;
  
  // updates the required rotation when the device orientation changes
  private OrientationEventListener orientationEventListener_;

  public CameraGrabber(long androidVideoSource) {
    androidVideoSource_ = androidVideoSource;
    isStarted_ = new AtomicBoolean(false);
  }

  //
  // Get cameras required rotation angle
  //
  private int getCameraRequiredRotationAngle(int id) throws Exception
  {
    int angle = 0;
    
    try {
      Camera.CameraInfo camInfo = new Camera.CameraInfo();
          
      Camera.getCameraInfo(id, camInfo);
    
      int cameraRotation = camInfo.orientation;

      // Find the rotation angle of the current display
      WindowManager manager = (WindowManager) AndroidContext.getContext().getSystemService(Context.WINDOW_SERVICE);
      
      int deviceRotation = manager.getDefaultDisplay().getRotation();
      
      int deviceRotationAngle = 0;
      
      switch (deviceRotation) {
        case Surface.ROTATION_0:
          deviceRotationAngle = 0;
        break;
        
        case Surface.ROTATION_90:
          deviceRotationAngle = 90;
        break;
      
        case Surface.ROTATION_180:
          deviceRotationAngle = 180;
        break;
      
        case Surface.ROTATION_270:
          deviceRotationAngle = 270;
        break;
        
        // Any other value is logged and the device angle stays at 0.
        default:
          Logger.error("Invalid display rotation value: [" + deviceRotation + "]");
        break;
       }

      // Front camera: (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. Back camera with
      // orientation 90 at device 0: (0 - 90 + 360) % 360 = 270. The +360 keeps the result
      // non-negative, since both angles lie in [0, 360).
      if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        angle = (cameraRotation + deviceRotationAngle) % 360;
        angle = ((360 - angle) % 360);
      }  else  {
        angle = ((deviceRotationAngle - cameraRotation + 360) % 360);
      }
    } catch (Exception e) {
      Logger.error("Caught exception in getCameraRequiredRotationAngle(): " + Log.getStackTraceString(e));
      throw e;
    }
    
    return(angle);
  }
  
  /*
   * FrameCatcher - Handles the preview frame receipt. When data is received in onPreviewFrame(), passes it to native code.
   */
  private class FrameCatcher implements Camera.PreviewCallback {
    public int framesCaptured_ = 0;
    private final int expectedSizeInBytes_;
    private final int imageFormat_;
    private volatile boolean stopped_;
    private int width_ = 0;
    private int height_ = 0;
    private final long minimumFrameDurationInMilliseconds_;
    private long lastFrameTimeStamp_;

    public FrameCatcher(int width, int height, int imageFormat, int frameRate) {
      stopped_ = false;
      width_ = width;
      height_ = height;
      // Expected image size for 12 bits per pixel
      expectedSizeInBytes_ = width * height * 3 / 2;
      imageFormat_ = imageFormat;
      // Use a little margin above the frame rate when limiting frame delivery
      minimumFrameDurationInMilliseconds_ = Math.round(1000.0 / (frameRate + FRAME_RATE_LIMIT_MARGIN));
      lastFrameTimeStamp_ = 0;
    }

    public void stop() {
      stopped_ = true;
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
      if (stopped_) {
        return;
      }

      try {
        long timeStamp = System.currentTimeMillis();
        // The first frame always passes because lastFrameTimeStamp_ starts at 0. Frames dropped
        // here still reach addCallbackBuffer below, so the buffer pool does not shrink.
        if ((timeStamp - lastFrameTimeStamp_) < minimumFrameDurationInMilliseconds_) {
          // Receiving frames too rapidly. Drop this one
        } else {
          lastFrameTimeStamp_ = timeStamp;
          
          if (expectedSizeInBytes_ != data.length) {
            final String errorString = "bad size, got [" + data.length + "] bytes, expected ["
                + expectedSizeInBytes_ + "] bytes";
            Logger.error(errorString);
            throw new UnsupportedOperationException(errorString);
          } else {
            framesCaptured_++;

            // requiredRotation_ is read per frame, so changes from the orientation listener apply
            // to the next delivered frame.
            onFrameReceived(androidVideoSource_, data, width_, height_, data.length, imageFormat_, requiredRotation_);
          }
        }

        // Return the buffer to the camera for reuse
        camera.addCallbackBuffer(data);
      } catch (Exception e) {
        Logger.error("Caught exception in onPreviewFrame(): " + Log.getStackTraceString(e));
      }
    }
  }

  private void setupCallback(Camera camera, FrameCatcher frameCatcher, int expectedVideoBufferSizeInBytes)
      throws Exception {
    try {
      // Ensure we are not currently using a preview callback buffer (take
      // advantage of documented behavior - if none is provided,
      // the image will be streamed through onPreviewFrame)
      camera.setPreviewCallbackWithBuffer(null);

      // Set the frame catcher as the callback provider
      camera.setPreviewCallbackWithBuffer(frameCatcher);

      // Provide the expected number of buffers and start the digestion
      for (int i = 0; i < NUM_CAMERA_PREVIEW_BUFFERS; i++) {
        camera.addCallbackBuffer(new byte[expectedVideoBufferSizeInBytes]);
      }
    } catch (Exception e) {
      Logger.error("Caught exception in setupCallback(): " + Log.getStackTraceString(e));
      throw e;
    }
  }

  /**
   * Returns at most one id: the lowest-numbered camera with the given facing, because the loop
   * stops at the first match. The list is empty if no camera matches.
   */
  private ArrayList<Integer> findCamerasWithFacing(int facing) throws Exception {
    ArrayList<Integer> results = new ArrayList<Integer>();
    try {
      int numCameras = Camera.getNumberOfCameras();

      for (int i = 0; i < numCameras; i++) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == facing) {
          results.add(i);
          break;
        }
      }
    } catch (Exception e) {
      Logger.error("Caught exception in findCamerasWithFacing(): " + Log.getStackTraceString(e));
      throw e;
    }

    return results;
  }

  // Update camera's preview image rotation, according to current device orientation 
  private
  void updateRequiredRotation() throws Exception
  {
	  requiredRotation_ = getCameraRequiredRotationAngle(cameraId_);
  }
  
  /**
   * Only the first call after construction or after stop() runs. A call while already started does
   * nothing.
   */
  public synchronized void start(int deviceOrientation, int width, int height, int frameRate, int facing) throws Exception {
    if (isStarted_.compareAndSet(false, true)) {
      Logger.info("Frame grabber is starting");
      
      try {
        ArrayList<Integer> cameras = findCamerasWithFacing(facing);

        if (!cameras.isEmpty()) {
          // glGenTextures only produces a texture name when a GL context is current on the calling
          // thread.
          glTextures_ = new int[1];
          GLES20.glGenTextures(1, glTextures_, 0);

          surfaceTexture_ = new SurfaceTexture(glTextures_[0]);
          cameraId_ = cameras.get(0);
          camera_ = Camera.open(cameraId_);

          // Ensure we are not currently using a preview callback buffer
          // (take advantage of documented behavior - if none is provided,
          // the image will be streamed through onPreviewFrame)
          camera_.setPreviewCallbackWithBuffer(null);

          // Look at what frame sizes and image formats the camera supports -
          // try to find the best match to the parameters through these
          Camera.Parameters genericParameters = camera_.getParameters();
          // The camera size is picked first. Its exact width and height are then checked against
          // what the camera reports back, and a mismatch throws.
          Camera.Size nearestSize = findBestFittingCameraSize(genericParameters, width, height);
          int chosenWidth = nearestSize.width;
          int chosenHeight = nearestSize.height;
          // NV21 is preferred. Otherwise the first supported format is used, and it is then
          // rejected below unless it works out to 12 bits per pixel.
          int format = findBestFittingImageFormat(genericParameters, ImageFormat.NV21);

          Logger.info("Negotiated camera resolution is ["
                  + chosenWidth + "x" + chosenHeight + "]." + " Image format is [" + format + "]");

          // Configure CameraParameters and apply changes
          genericParameters.setPreviewSize(chosenWidth, chosenHeight);
          genericParameters.setPreviewFormat(format);
          genericParameters.setPreviewFrameRate(frameRate);

          // Continuous video focus is set only when the camera lists it as supported.
          if (genericParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            genericParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
          }

          camera_.setParameters(genericParameters);

          // Read back values to make sure that what we expect is what we get back
          genericParameters = camera_.getParameters();
          Camera.Size actuallyUsedPreviewSize = genericParameters.getPreviewSize();

          if (actuallyUsedPreviewSize.width != chosenWidth || actuallyUsedPreviewSize.height != chosenHeight) {
            final String errorString = "Bad reported size, wanted ["
                + chosenWidth + "x" + chosenHeight + "], got ["
                + actuallyUsedPreviewSize.width + "x" + actuallyUsedPreviewSize .height + "]";
            Logger.error(errorString);
            throw new UnsupportedOperationException(errorString);
          }

          int actualFrameRate = genericParameters.getPreviewFrameRate();
          if (actualFrameRate != frameRate) {
            final String errorString = "Bad reported frame rate, wanted ["
                + frameRate + "], got [" + actualFrameRate + "]";
            Logger.error(errorString);
            throw new UnsupportedOperationException(errorString);
          }

          int actualPreviewFormat = genericParameters.getPreviewFormat();
          if (actualPreviewFormat != format) {
            final String errorString = "Bad reported image format, wanted ["
                + format + "] got [" + actualPreviewFormat + "]";
            Logger.error(errorString);
            throw new UnsupportedOperationException(errorString);
          }

          // Calculate the expected frame size according to the negotiated camera preview format and size
          int expectedSize =
              (actuallyUsedPreviewSize.width * actuallyUsedPreviewSize.height * ImageFormat
                  .getBitsPerPixel(actualPreviewFormat)) / 8;

          // The frame size must match 12 bits per pixel
          int requiredSize = chosenWidth * chosenHeight * 3 / 2;
          if (expectedSize != requiredSize) {
            final String errorString = "Bad calculate size. Should have been ["
                + requiredSize + "] but got [" + expectedSize + "]";
            Logger.error(errorString);
            throw new UnsupportedOperationException(errorString);
          }

          // Changes are committed - create our own frame catcher and hook it as the callback
          frameCatcher_ =
              new FrameCatcher(actuallyUsedPreviewSize.width, 
                  actuallyUsedPreviewSize.height, 
                  actualPreviewFormat, actualFrameRate);
          
          // check for the required rotation angle
          updateRequiredRotation();

          // Set the preview texture where we expect the frames to appear
          try {
            camera_.setPreviewTexture(surfaceTexture_);
          } catch (IOException e) {
            Logger.error("Failed to set preview texture: " + Log.getStackTraceString(e));
            throw e;
          }

          // The callback buffers are queued before startPreview, so frames are delivered into them
          // from the start.
          setupCallback(camera_, frameCatcher_, expectedSize);
          camera_.startPreview();
          
          // Listen to device orientation changes
          orientationEventListener_ = new OrientationEventListener(AndroidContext.getContext())
          {
        	// If device orientation had changed, update required image rotation angle
            public void onOrientationChanged(int orientation) {
                try {
                	updateRequiredRotation();
				} catch (Exception e) {
		            Logger.error("Failed to update required rotation: " + Log.getStackTraceString(e));
				}
            }
          };
          
          orientationEventListener_.enable();
          
          Logger.info("Frame grabber has started");
        } else {
          Logger.error("No camera found with facing [" + facing + "]");
          // Nothing was started, so stop() has nothing to tear down.
          isStarted_.set(false);
        }
      } catch (Exception e) {
        Logger.error("Caught exception in start(): " + Log.getStackTraceString(e));
        // A start that fails part-way frees the camera, so that start can be called again.
        if (camera_ != null) {
          camera_.release();
          camera_ = null;
        }
        isStarted_.set(false);
        throw e;
      }
    }
  }

  public synchronized void stop() throws Exception {
	  Logger.info("camera grabber: stop()");
    // Runs only if start() had set the flag. Otherwise the call only logs.
    if (isStarted_.compareAndSet(true, false)) {
      try {
        Logger.info("Frame grabber is stopping");

        // disable orientation listener
        orientationEventListener_.disable();
        
        // Stop the camera and perform all the necessary cleanup
        camera_.stopPreview();
        camera_.setPreviewTexture(null);
        camera_.setPreviewCallbackWithBuffer(null);
        
        if (glTextures_ != null) {
          GLES20.glDeleteTextures(1, glTextures_, 0);
          glTextures_ = null;
        }
        
        camera_.release();
        // Any callback still arriving after this returns at once.
        frameCatcher_.stop();
  
        camera_ = null;
        frameCatcher_ = null;
        surfaceTexture_.release();
        surfaceTexture_ = null;
        
        Logger.info("Frame grabber has stopped");
      } catch (Exception e) {
        Logger.error("Caught exception in stop(): " + Log.getStackTraceString(e));
        throw e;
      }
    }
  }

  /**
   * Valid only between start() and stop(), because camera_ is null otherwise.
   */
  public void setFlashMode(String flashMode) throws Exception {
    try {
      Camera.Parameters parameters = camera_.getParameters();
      parameters.setFlashMode(flashMode);
      camera_.setParameters(parameters);
    } catch (Exception e) {
      Logger.error("Caught exception in setFlashMode(): " + Log.getStackTraceString(e));
      throw e;
    }
  }

  /**
   * Exceptions from stop() are dropped here.
   */
  @Override
  public void finalize() {
    try {
      stop();
    } catch (Exception e) {
      // FIXME: not going to be able to throw a local exception here...
    }
  }

  // ==============================================================================================================
  // Native functions
  // ==============================================================================================================

  /**
   * Passes a captured preview frame to native code.
   */
  private synchronized native void onFrameReceived(
    long source,
    byte[] data,
    long width,
    long height,
    long length,
    int pixelFormat,
    int rotation
  );

  /**
   * Returns the supported size with the smallest sum of width and height differences. On a tie the
   * earlier entry is kept, and the result is null if the list is empty. For example, a 720x1280
   * request is treated as 1280x720 and matches 1280x720 exactly.
   */
  private Camera.Size findBestFittingCameraSize(Camera.Parameters params, int width, int height) {
    // Force landscape mode for our preferred size
    if (width < height) {
      int tmp = width;
      width = height;
      height = tmp;
    }

    // FIXME: find a better algorithm to pick the right resolution.
    // FIXME: we probably shouldn't change the aspect ratio.
    // FIXME: we probably should not pick a camera size whose ratio is different from the window ratio.
    List<Camera.Size> cameraSizes = params.getSupportedPreviewSizes();

    int bestDiff = Integer.MAX_VALUE;
    Camera.Size closestSize = null;
    for (Camera.Size cameraSize : cameraSizes) {
      int wDiff = Math.abs(cameraSize.width - width);
      int hDiff = Math.abs(cameraSize.height - height);

      int totalDiff = wDiff+hDiff;

      if (totalDiff < bestDiff) {
        bestDiff = totalDiff;
        closestSize = cameraSize;
      }
    }

    return closestSize;
  }

  private int findBestFittingImageFormat(Camera.Parameters params, int format) {
    List<Integer> imageFormats = params.getSupportedPreviewFormats();
    Set<Integer> supportedFormats = new HashSet<Integer>(imageFormats);
    if (supportedFormats.contains(format)) {
      return format;
    }
    return imageFormats.get(0);
  }
}
