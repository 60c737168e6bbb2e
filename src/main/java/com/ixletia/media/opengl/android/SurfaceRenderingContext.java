/*
 * Sets up an EGL display, an OpenGL ES 2.0 context and a window surface for one Android Surface,
 * so that GLES calls on a thread draw into that surface. The constructor does all setup in order:
 * it initializes the default display, picks a config whose attribute values exactly match RGBA
 * 8/8/8/8 and the given native visual id, creates the context, then creates the window surface
 * from the same config. activate makes the context and surface current on the calling thread,
 * swapBuffers presents a frame, and deactivate unbinds. release destroys the surface, context and
 * display connection, and does nothing once it has already run.
 */
package com.ixletia.media.opengl.android;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.ixletia.environment.Logger;
import com.ixletia.system.PhenixAssert;
import com.ixletia.system.PhenixFail;

final class SurfaceRenderingContext {
  private final EGLSurface targetSurfaceEgl_;
  private EGLContext eglContext_;
  private EGLDisplay eglDisplay_;

  SurfaceRenderingContext(final Surface targetSurface,
                          final int nativeVisualId) {
    eglDisplay_ = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    if (eglDisplay_ == null) {
      PhenixFail.phenixFail("Unable to get default display");
    }
    GlUtilities.eglCheck("eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)");

    // eglInitialize writes the major version into index 0 and the minor version into index 1.
    final int[] version = new int[2];
    if (!EGL14.eglInitialize(eglDisplay_, version, 0, version, 1)) {
      PhenixFail.phenixFail("Unable to initialize EGL");
    }
    GlUtilities.eglCheck("eglInitialize(eglDisplay_, version, 0, version, 1)");

    // EGL attribute lists are key/value pairs terminated by EGL_NONE.
    final int[] contextAttributes = new int[] {
      // Request a context using OpenGL ES 2.0
      EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
      EGL14.EGL_NONE
    };
    // Each value must match exactly. For example, a config with 8-bit color but alpha 0, or with a
    // different native visual id than the one passed in, is rejected.
    final EglConfigConstraint[] eglConfigConstraints = new EglConfigConstraint[] {
      new EglConfigConstraint(EGL14.EGL_RED_SIZE, 8),
      new EglConfigConstraint(EGL14.EGL_GREEN_SIZE, 8),
      new EglConfigConstraint(EGL14.EGL_BLUE_SIZE, 8),
      new EglConfigConstraint(EGL14.EGL_ALPHA_SIZE, 8),
      new EglConfigConstraint(EGL14.EGL_NATIVE_VISUAL_ID, nativeVisualId)
    };
    final EGLConfig eglConfig = chooseConfigMatchingConstraints(eglDisplay_,
                                                                eglConfigConstraints);

    // EGL_NO_CONTEXT means the new context shares no objects with any other context.
    eglContext_ = EGL14.eglCreateContext(eglDisplay_,
                                         eglConfig,
                                         EGL14.EGL_NO_CONTEXT,
                                         contextAttributes,
                                         0);
    GlUtilities.eglCheck("eglCreateContext(eglDisplay_, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0)");

    // The client version is read back only to be logged; nothing compares it with 2.
    final int[] queryResult = new int[1];
    EGL14.eglQueryContext(eglDisplay_, eglContext_, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryResult, 0);
    GlUtilities.eglCheck("eglQueryContext(eglDisplay_, eglContext_, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryResult, 0)");
    Logger.info("Initialized EGL context, client version " + queryResult[0]);

    final int[] surfaceAttributes = new int[] {
      EGL14.EGL_NONE
    };
    // The surface uses the same config as the context so that both can be made current together in
    // activate.
    targetSurfaceEgl_ = EGL14.eglCreateWindowSurface(eglDisplay_,
                                                     eglConfig,
                                                     targetSurface,
                                                     surfaceAttributes,
                                                     0);
    GlUtilities.eglCheck("eglCreateWindowSurface(eglDisplay_, eglConfig, targetSurface, surfaceAttributes, 0)");
  }

  public void activate() {
    // eglContext_ becomes null in release, so this guard turns an activate after release into a
    // logged no-op.
    if (eglContext_ == null) {
      Logger.error("SurfaceRenderingContext.activate() called in uninitialized state");
      return;
    }

    EGL14.eglMakeCurrent(eglDisplay_,
                         targetSurfaceEgl_,
                         targetSurfaceEgl_,
                         eglContext_);
    GlUtilities.eglCheck("eglMakeCurrent(eglDisplay_, targetSurfaceEgl_, targetSurfaceEgl_, eglContext_)");
  }

  /**
   * Unbinding lets another thread make this context current, since an EGL context can be current
   * on only one thread at a time.
   */
  public void deactivate() {
    EGL14.eglMakeCurrent(eglDisplay_,
                         EGL14.EGL_NO_SURFACE,
                         EGL14.EGL_NO_SURFACE,
                         EGL14.EGL_NO_CONTEXT);
    GlUtilities.eglCheck("eglMakeCurrent(eglDisplay_, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)");
  }

  public void release() {
    // The surface and context are destroyed before the display connection they were created on is
    // terminated. Nulling the context makes later release calls skip everything.
    if (eglContext_ != null) {
      EGL14.eglDestroySurface(eglDisplay_, targetSurfaceEgl_);
      EGL14.eglDestroyContext(eglDisplay_, eglContext_);
      EGL14.eglTerminate(eglDisplay_);
      eglContext_ = null;
      eglDisplay_ = null;
    }
  }

  /**
   * Posts the back buffer to the Surface. targetSurfaceEgl_ must be current on this thread through
   * activate for the call to present the drawn frame.
   */
  public void swapBuffers() {
    EGL14.eglSwapBuffers(eglDisplay_, targetSurfaceEgl_);
    GlUtilities.eglCheck("eglSwapBuffers(eglDisplay_, targetSurfaceEgl_)");
  }

  /**
   * Attribute key and the exact value a config must report for it.
   */
  private class EglConfigConstraint {
    EglConfigConstraint(final int attribute,
                        final int value) {
      this.attribute = attribute;
      this.value = value;
    }

    public int attribute;
    public int value;
  }

  /**
   * Returns false at the first attribute that differs or cannot be read, and true only when every
   * constraint matches. An empty constraint array matches any config.
   */
  private boolean isConfigMatchingConstraints(final EGLDisplay eglDisplay,
                                              final EGLConfig eglConfig,
                                              final EglConfigConstraint[] eglConfigConstraints) {
    for (int i = 0; i < eglConfigConstraints.length; i++) {
      final int attributeKey = eglConfigConstraints[i].attribute;
      final int[] attributeValue = new int[1];
      if (!EGL14.eglGetConfigAttrib(eglDisplay, eglConfig, attributeKey, attributeValue, 0)) {
        Logger.warn("getConfigAttrib for attribute [" + attributeKey + "] failed");
        return false;
      }
      else if (attributeValue[0] != eglConfigConstraints[i].value) {
        return false;
      }
    }
    return true;
  }

  private EGLConfig chooseConfigMatchingConstraints(final EGLDisplay eglDisplay,
                                                    final EglConfigConstraint[] eglConfigConstraints) {
    // EGL filters to configs able to render OpenGL ES 2.0, and the exact-match check then chooses
    // among them. eglChooseConfig treats color sizes as minimums and ignores the native visual id.
    final int[] configChooserAttributes = new int[] {
      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
      EGL14.EGL_NONE
    };
    final int[] matchingConfigCount = new int[1];
    // At most 256 candidates are fetched; matchingConfigCount receives how many were written.
    final EGLConfig[] eglConfigs = new EGLConfig[256];
    final boolean result = EGL14.eglChooseConfig(eglDisplay,
                                                 configChooserAttributes,
                                                 0,
                                                 eglConfigs,
                                                 0,
                                                 eglConfigs.length,
                                                 matchingConfigCount,
                                                 0);
    PhenixAssert.phenixAssert(result, "eglChooseConfig() failed to get configs");

    // The first match in EGL's returned order wins and is logged.
    for (int i = 0; i < matchingConfigCount[0]; i++) {
      final EGLConfig candidateConfig = eglConfigs[i];
      if (isConfigMatchingConstraints(eglDisplay, candidateConfig, eglConfigConstraints)) {
        Logger.info("Selected EGL config:");
        dumpConfig(eglDisplay, candidateConfig);
        return candidateConfig;
      }
    }

    // When nothing matches, every config the display offers is logged before PhenixFail reports
    // the failure. The null return is reached only if that call returns.
    dumpAllEglConfigs(eglDisplay);
    PhenixFail.phenixFail("Failed to find suitable EGL config");
    return null;
  }

  private void dumpAllEglConfigs(final EGLDisplay eglDisplay) {
    Logger.info("Available EGL configs:");
    final EGLConfig[] configs = new EGLConfig[256];
    final int[] configCount = new int[1];

    EGL14.eglGetConfigs(eglDisplay,
                        configs,
                        0,
                        configs.length,
                        configCount,
                        0);

    final int numConfigs = configCount[0];
    for (int i = 0; i < numConfigs; i++) {
      Logger.info("----------------------------------");
      dumpConfig(eglDisplay, configs[i]);
    }

    Logger.info("----------------------------------");
  }

  private void dumpConfig(final EGLDisplay eglDisplay,
                          final EGLConfig eglConfig) {
    // The two arrays are parallel: the name at each index labels the attribute at the same index,
    // so any entry must be added or removed in both arrays together.
    final int[] egl_config_attributes = new int[] {
      EGL14.EGL_ALPHA_SIZE,
      EGL14.EGL_ALPHA_MASK_SIZE,
      EGL14.EGL_BIND_TO_TEXTURE_RGB,
      EGL14.EGL_BIND_TO_TEXTURE_RGBA,
      EGL14.EGL_BLUE_SIZE,
      EGL14.EGL_BUFFER_SIZE,
      EGL14.EGL_COLOR_BUFFER_TYPE,
      EGL14.EGL_CONFIG_CAVEAT,
      EGL14.EGL_CONFIG_ID,
      EGL14.EGL_CONFORMANT,
      EGL14.EGL_DEPTH_SIZE,
      EGL14.EGL_GREEN_SIZE,
      EGL14.EGL_LEVEL,
      EGL14.EGL_LUMINANCE_SIZE,
      EGL14.EGL_MAX_PBUFFER_WIDTH,
      EGL14.EGL_MAX_PBUFFER_HEIGHT,
      EGL14.EGL_MAX_PBUFFER_PIXELS,
      EGL14.EGL_MAX_SWAP_INTERVAL,
      EGL14.EGL_MIN_SWAP_INTERVAL,
      EGL14.EGL_NATIVE_RENDERABLE,
      EGL14.EGL_NATIVE_VISUAL_ID,
      EGL14.EGL_NATIVE_VISUAL_TYPE,
      EGL14.EGL_RED_SIZE,
      EGL14.EGL_RENDERABLE_TYPE,
      EGL14.EGL_SAMPLE_BUFFERS,
      EGL14.EGL_SAMPLES,
      EGL14.EGL_STENCIL_SIZE,
      EGL14.EGL_SURFACE_TYPE,
      EGL14.EGL_TRANSPARENT_TYPE,
      EGL14.EGL_TRANSPARENT_RED_VALUE,
      EGL14.EGL_TRANSPARENT_GREEN_VALUE,
      EGL14.EGL_TRANSPARENT_BLUE_VALUE
    };
    final String[] egl_config_names = new String[] {
      "EGL_ALPHA_SIZE",
      "EGL_ALPHA_MASK_SIZE",
      "EGL_BIND_TO_TEXTURE_RGB",
      "EGL_BIND_TO_TEXTURE_RGBA",
      "EGL_BLUE_SIZE",
      "EGL_BUFFER_SIZE",
      "EGL_COLOR_BUFFER_TYPE",
      "EGL_CONFIG_CAVEAT",
      "EGL_CONFIG_ID",
      "EGL_CONFORMANT",
      "EGL_DEPTH_SIZE",
      "EGL_GREEN_SIZE",
      "EGL_LEVEL",
      "EGL_LUMINANCE_SIZE",
      "EGL_MAX_PBUFFER_WIDTH",
      "EGL_MAX_PBUFFER_HEIGHT",
      "EGL_MAX_PBUFFER_PIXELS",
      "EGL_MAX_SWAP_INTERVAL",
      "EGL_MIN_SWAP_INTERVAL",
      "EGL_NATIVE_RENDERABLE",
      "EGL_NATIVE_VISUAL_ID",
      "EGL_NATIVE_VISUAL_TYPE",
      "EGL_RED_SIZE",
      "EGL_RENDERABLE_TYPE",
      "EGL_SAMPLE_BUFFERS",
      "EGL_SAMPLES",
      "EGL_STENCIL_SIZE",
      "EGL_SURFACE_TYPE",
      "EGL_TRANSPARENT_TYPE",
      "EGL_TRANSPARENT_RED_VALUE",
      "EGL_TRANSPARENT_GREEN_VALUE",
      "EGL_TRANSPARENT_BLUE_VALUE"
    };

    // One slot is reused for every query. A failed read logs a marker instead of the stale
    // previous value.
    final int[] value = new int[1];
    for (int i = 0; i < egl_config_attributes.length; i++) {
      final int key = egl_config_attributes[i];
      final String name = egl_config_names[i];
      if (EGL14.eglGetConfigAttrib(eglDisplay, eglConfig, key, value, 0)) {
        Logger.info(String.format("  %s: [%d]\n", name, value[0]));
      }
      else {
        Logger.info(String.format("  %s: [read failed]\n", name));
      }
    }
  }
}
