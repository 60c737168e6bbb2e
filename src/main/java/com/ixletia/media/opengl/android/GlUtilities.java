/*
 * Helpers for the GL code. glCheck and eglCheck read the pending GLES or EGL error and log it with
 * the caller's operation text without throwing. bufferFromFloatArray copies floats into direct
 * memory for vertex attribute pointers.
 */
package com.ixletia.media.opengl.android;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.ixletia.environment.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

final class GlUtilities {
  public static void glCheck(final String context) {
    final int errorCode = GLES20.glGetError();
    if (errorCode != GLES20.GL_NO_ERROR) {
      Logger.error("GLES error [" + errorCode + "] on operation " + context);
    }
  }

  public static void eglCheck(final String context) {
    final int errorCode = EGL14.eglGetError();
    if (errorCode != EGL14.EGL_SUCCESS) {
      Logger.error("EGL error [" + errorCode + "] on operation " + context);
    }
  }

  public static ByteBuffer bufferFromFloatArray(final float[] array) {
    // 4 bytes per float
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length
                                                          * 4);
    // Native byte order lets GL read the floats as they are. For example, 6 floats give a 24-byte
    // buffer whose position stays 0, because the writes go through the view.
    byteBuffer.order(ByteOrder.nativeOrder());
    final FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
    floatBuffer.put(array);
    floatBuffer.position(0);
    return byteBuffer;
  }
}
