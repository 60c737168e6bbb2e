// Stand-in for the image that a device's ImageReader hands out (Robolectric's has no planes and
// a zero timestamp): one RGBA plane of the reader's size, filled grey as the EGL stand-in draws,
// stamped with the time it was acquired.
package standin.devices;

import android.media.Image;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowCapturedImage extends ShadowImageReader.ShadowSurfaceImage {
  private static final int BYTES_PER_PIXEL = 4;

  private final long timestamp = SystemClock.elapsedRealtimeNanos();
  private Image.Plane[] planes;

  @Implementation
  protected long getTimestamp() {
    return timestamp;
  }

  @Implementation
  protected Image.Plane[] getPlanes() {
    if (planes == null) {
      // This stub always gives one four-bytes-per-pixel plane whatever the reader's format,
      // whereas real images follow their format, for example three planes for YUV_420_888.
      final int rowStride = getWidth() * BYTES_PER_PIXEL;
      final ByteBuffer pixels = ByteBuffer.allocateDirect(rowStride * getHeight());
      while (pixels.hasRemaining()) {
        pixels.put((byte) 0x88);
      }
      pixels.rewind();
      planes = new Image.Plane[] {new Image.Plane() {
        @Override
        public int getRowStride() {
          return rowStride;
        }

        @Override
        public int getPixelStride() {
          return BYTES_PER_PIXEL;
        }

        @Override
        public ByteBuffer getBuffer() {
          return pixels;
        }
      }};
    }
    return planes;
  }
}
