// Stand-in for the SDK's native library: a user media source (camera, screen, URI or audio
// only), started and stopped the way the native side drives the Android grabbers.
package standin.engine;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.ixletia.environment.android.AndroidContext;
import com.ixletia.pcast.DeviceCapability;
import com.ixletia.pcast.DeviceConstraint;
import com.ixletia.pcast.Dimensions;
import com.ixletia.pcast.FacingMode;
import com.ixletia.pcast.FlashMode;
import com.ixletia.pcast.MediaTrackOptions;
import com.ixletia.pcast.MediaType;
import com.ixletia.pcast.SourceDeviceInfo;
import com.ixletia.pcast.SourceDeviceType;
import com.ixletia.pcast.UserMediaOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Source {
  enum Kind { NONE, CAMERA, SCREEN, URI }

  static final String SCREEN_DEVICE_ID = "screen";
  static final String MICROPHONE_DEVICE_ID = "microphone";
  private static final String CAMERA_DEVICE_ID_PREFIX = "camera-";

  final Session session;
  final long handle = Platform.newHandle();
  final List<ShadowRenderer> renderers = new CopyOnWriteArrayList<>();
  Kind kind = Kind.NONE;
  String uri;
  boolean hasAudio;
  private int cameraFacing;
  private int width;
  private int height;
  private int frameRate;
  private String flashMode;
  private Object grabber;
  private byte[] lastLuma;
  private int frameWidth;
  private int frameHeight;

  Source(Session session) {
    this.session = session;
    Platform.hold(handle, this);
  }

  static List<SourceDeviceInfo> videoDevices() {
    final List<SourceDeviceInfo> devices = new ArrayList<>();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      final Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(i, info);
      final boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
      devices.add(new SourceDeviceInfo(CAMERA_DEVICE_ID_PREFIX + i, front ? "Front camera" : "Back camera",
          MediaType.VIDEO, SourceDeviceType.PHYSICAL, front ? FacingMode.USER : FacingMode.ENVIRONMENT));
    }
    if (AndroidContext.getMediaProjection() != null) {
      devices.add(new SourceDeviceInfo(SCREEN_DEVICE_ID, "Screen", MediaType.VIDEO, SourceDeviceType.SYSTEM_OUTPUT,
          FacingMode.UNDEFINED));
    }
    return devices;
  }

  static SourceDeviceInfo microphone() {
    return new SourceDeviceInfo(MICROPHONE_DEVICE_ID, "Microphone", MediaType.AUDIO, SourceDeviceType.PHYSICAL,
        FacingMode.UNDEFINED);
  }

  /** Stops the current source, then chooses and starts one from the options; false when none can be had. */
  boolean apply(UserMediaOptions options) {
    stop();
    if (!configure(options.getAudioOptions(), options.getVideoOptions())) {
      Platform.log("ERROR", "Unknown video device");
      return false;
    }
    try {
      start();
      return true;
    } catch (RuntimeException e) {
      Platform.log("ERROR", "Video source failed to start: " + e);
      stop();
      return false;
    }
  }

  /** Chooses the video source from the options' constraints; false for an unknown device id. */
  private boolean configure(MediaTrackOptions audioOptions, MediaTrackOptions videoOptions) {
    hasAudio = audioOptions.enabled;
    kind = Kind.NONE;
    if (!videoOptions.enabled) {
      return true;
    }

    final String deviceId = constraint(videoOptions, DeviceCapability.DEVICE_ID);
    final String facingMode = constraint(videoOptions, DeviceCapability.FACING_MODE);
    final String flash = constraint(videoOptions, DeviceCapability.FLASH_MODE);
    width = (int) number(videoOptions, DeviceCapability.WIDTH, 640);
    height = (int) number(videoOptions, DeviceCapability.HEIGHT, 480);
    frameRate = (int) number(videoOptions, DeviceCapability.FRAME_RATE, 30);
    flashMode = flash == null ? null : cameraFlashMode(FlashMode.valueOf(flash));

    if (deviceId == null || deviceId.isEmpty()) {
      kind = Kind.CAMERA;
      cameraFacing = FacingMode.USER.name().equals(facingMode)
          ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
      return true;
    }
    if (deviceId.matches("[A-Za-z][A-Za-z0-9+.-]*://.*")) {
      kind = Kind.URI;
      uri = deviceId;
      return true;
    }
    for (final SourceDeviceInfo device : videoDevices()) {
      if (device.id.equals(deviceId)) {
        kind = device.deviceType == SourceDeviceType.SYSTEM_OUTPUT ? Kind.SCREEN : Kind.CAMERA;
        cameraFacing = device.facingMode == FacingMode.USER
            ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        return true;
      }
    }
    return false;
  }

  private void start() {
    if (kind == Kind.CAMERA) {
      grabber = Platform.construct(Platform.type("com.ixletia.media.video.android.CameraGrabber"),
          new Class<?>[] {long.class}, handle);
      Platform.call(grabber, "start", 0, width, height, frameRate, cameraFacing);
      if (flashMode != null) {
        try {
          Platform.call(grabber, "setFlashMode", flashMode);
        } catch (RuntimeException e) {
          // CameraGrabber has logged it: no camera is open.
        }
      }
    } else if (kind == Kind.SCREEN) {
      grabber = Platform.construct(Platform.type("com.ixletia.media.video.android.ScreenGrabber"),
          new Class<?>[] {long.class}, handle);
      Platform.call(grabber, "start", width, height, frameRate);
    }
    if (grabber != null) {
      session.sources.add(this);
    }
  }

  void stop() {
    if (grabber != null) {
      Platform.call(grabber, "stop");
      grabber = null;
      session.sources.remove(this);
    }
  }

  boolean hasVideo() {
    return kind != Kind.NONE;
  }

  void onFrame(byte[] luma, int width, int height) {
    final boolean resized;
    synchronized (this) {
      resized = width != frameWidth || height != frameHeight;
      lastLuma = luma;
      frameWidth = width;
      frameHeight = height;
    }
    if (resized) {
      for (final ShadowRenderer renderer : renderers) {
        renderer.onDimensionsChanged(new Dimensions(width, height));
      }
    }
  }

  synchronized Bitmap lastFrame() {
    return Platform.greyBitmap(lastLuma, frameWidth, frameHeight);
  }

  synchronized Dimensions dimensions() {
    return new Dimensions(frameWidth, frameHeight);
  }

  private static String cameraFlashMode(FlashMode flashMode) {
    switch (flashMode) {
      case ALWAYS_ON:
        return Camera.Parameters.FLASH_MODE_TORCH;
      case ALWAYS_OFF:
        return Camera.Parameters.FLASH_MODE_OFF;
      default:
        return Camera.Parameters.FLASH_MODE_AUTO;
    }
  }

  private static String constraint(MediaTrackOptions options, DeviceCapability capability) {
    final List<DeviceConstraint> constraints = options.capabilityConstraints.get(capability);
    return constraints == null || constraints.isEmpty() ? null : constraints.get(0).getValueAsString();
  }

  private static double number(MediaTrackOptions options, DeviceCapability capability, double absent) {
    final String value = constraint(options, capability);
    return value == null ? absent : Double.parseDouble(value);
  }
}
