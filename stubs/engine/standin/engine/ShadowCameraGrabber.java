// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// CameraGrabber: keeps the last NV21 frame's luma and size for its source.
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(className = "com.ixletia.media.video.android.CameraGrabber")
public class ShadowCameraGrabber {
  @Implementation
  protected void onFrameReceived(long source, byte[] data, long width, long height, long length, int pixelFormat,
      int rotation) {
    final Source target = Platform.record(source);
    if (target != null) {
      target.onFrame(Arrays.copyOf(data, (int) (width * height)), (int) width, (int) height);
    }
  }
}
