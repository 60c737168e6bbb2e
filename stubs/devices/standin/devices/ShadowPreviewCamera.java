// Stand-in for a device camera (Robolectric has none that delivers frames): once the preview has
// started, NV21 frames arrive at the preview frame rate through the buffer callback on the main
// looper, until the preview stops.
package standin.devices;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera {
  @RealObject
  private Camera realCamera;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Deque<byte[]> buffers = new ArrayDeque<>();
  private final Runnable deliverFrame = this::deliverFrame;
  private Camera.PreviewCallback bufferCallback;
  private int frameNumber;

  @Override
  @Implementation
  protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
    super.setPreviewCallbackWithBuffer(callback);
    bufferCallback = callback;
  }

  @Override
  @Implementation
  protected void addCallbackBuffer(byte[] buffer) {
    synchronized (buffers) {
      buffers.add(buffer);
    }
  }

  @Override
  @Implementation
  protected void startPreview() {
    super.startPreview();
    handler.removeCallbacks(deliverFrame);
    handler.post(deliverFrame);
  }

  @Override
  @Implementation
  protected void stopPreview() {
    super.stopPreview();
    handler.removeCallbacks(deliverFrame);
  }

  @Override
  @Implementation
  protected void release() {
    handler.removeCallbacks(deliverFrame);
    super.release();
  }

  /** Fills a waiting buffer with a flat grey frame whose level changes every frame. */
  private void deliverFrame() {
    final Camera.Parameters parameters = realCamera.getParameters();
    handler.postDelayed(deliverFrame, 1000 / Math.max(1, parameters.getPreviewFrameRate()));

    final byte[] buffer;
    synchronized (buffers) {
      buffer = buffers.poll();
    }
    if (buffer == null || bufferCallback == null) {
      return;
    }
    final Camera.Size size = parameters.getPreviewSize();
    final int lumaSize = Math.min(buffer.length, size.width * size.height);
    // Unlike a real camera's picture, each frame is one luma level, 16 + n % 220, so it cycles
    // from 16 to 235 over neutral chroma 128.
    Arrays.fill(buffer, 0, lumaSize, (byte) (16 + frameNumber++ % 220));
    Arrays.fill(buffer, lumaSize, buffer.length, (byte) 128);
    bufferCallback.onPreviewFrame(buffer, realCamera);
  }
}
