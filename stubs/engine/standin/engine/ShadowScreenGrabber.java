// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// ScreenGrabber: keeps the last RGBA frame, as luma, and its size for its source.
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Implements(className = "com.ixletia.media.video.android.ScreenGrabber")
public class ShadowScreenGrabber {
  @Implementation
  protected void onFrameReceived(long nativeVideoSource, Buffer buffer, long width, long height, long rowStride,
      long pixelStride, int format, long timeStamp) {
    final Source target = Platform.record(nativeVideoSource);
    if (target == null) {
      return;
    }
    final ByteBuffer pixels = (ByteBuffer) buffer;
    final byte[] luma = new byte[(int) (width * height)];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        final int offset = (int) (y * rowStride + x * pixelStride);
        final int red = pixels.get(offset) & 0xff;
        final int green = pixels.get(offset + 1) & 0xff;
        final int blue = pixels.get(offset + 2) & 0xff;
        luma[(int) (y * width + x)] = (byte) ((77 * red + 150 * green + 29 * blue) >> 8);
      }
    }
    target.onFrame(luma, (int) width, (int) height);
  }
}
