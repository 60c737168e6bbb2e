// Stand-in for a device's EGL: answers eglGetConfigAttrib for Robolectric's one config (8-bit
// RGBA, native visual id 1, ES2), and on eglSwapBuffers hands the frame to the window surface.
package standin.devices;

import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EGL14.class)
public class ShadowWindowEGL14 extends ShadowEGL14 {
  private static final AtomicLong nextSurfaceHandle = new AtomicLong(1000);
  private static final Map<Long, Surface> windows = new ConcurrentHashMap<>();

  /**
   * Gives the same values for any display and config, and false for other attributes, unlike EGL,
   * which reads them from the given config.
   */
  @Implementation
  protected static boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value,
      int offset) {
    switch (attribute) {
      case EGL14.EGL_RED_SIZE:
      case EGL14.EGL_GREEN_SIZE:
      case EGL14.EGL_BLUE_SIZE:
      case EGL14.EGL_ALPHA_SIZE:
        value[offset] = 8;
        return true;
      case EGL14.EGL_NATIVE_VISUAL_ID:
        value[offset] = 1;
        return true;
      case EGL14.EGL_RENDERABLE_TYPE:
        value[offset] = EGL14.EGL_OPENGL_ES2_BIT;
        return true;
      default:
        return false;
    }
  }

  @Implementation
  protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
      int[] attributes, int offset) {
    final long handle = nextSurfaceHandle.getAndIncrement();
    windows.put(handle, (Surface) window);
    return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
  }

  /**
   * Paints the window grey instead of posting the rendered frame as EGL does.
   */
  @Implementation
  protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
    final Surface window = windows.get(surface.getNativeHandle());
    if (window == null || !window.isValid()) {
      return false;
    }
    final Canvas canvas = window.lockCanvas(null);
    canvas.drawColor(Color.GRAY);
    window.unlockCanvasAndPost(canvas);
    return true;
  }
}
