/*
 * Owns a linked GLES program and the shader objects compiled for it, as handed over by
 * ShaderProgramBuilder. setUniform and setVertexAttribute look up a location by name on each call,
 * bind this program, apply the value, then rebind whichever program was current, so the caller's
 * current-program binding is kept. release deletes the program and shaders and marks the program
 * with -1, which the other methods assert against. Every call needs a current GL context on the
 * calling thread.
 */
package com.ixletia.media.opengl.android;

import android.opengl.GLES20;

import com.ixletia.system.PhenixAssert;

import java.nio.Buffer;
import java.util.ArrayList;

final class ShaderProgram {
  private final ArrayList<Integer> glShaders_;
  private int glProgram_;

  public ShaderProgram(final int glProgram,
                       final ArrayList<Integer> glShaders) {
    // A zero program must come with a null list and a nonzero one with a list, so release skips
    // shader deletion only in the empty case.
    PhenixAssert.phenixAssert(!((glProgram == 0) && (glShaders != null)), "For null shader program, shaders list must be null");
    PhenixAssert.phenixAssert(!((glProgram != 0) && (glShaders == null)), "For non-null shader program, shaders list must not be null");

    if (glShaders != null) {
      for (final int glShader : glShaders) {
        PhenixAssert.phenixAssert(glShader != 0, "Shaders must be nonzero");
      }
    }
    glProgram_ = glProgram;
    glShaders_ = glShaders;
  }

  public void activate() {
    PhenixAssert.phenixAssert(glProgram_ != -1, "Attempted to activate shader program that has been released");
    GLES20.glUseProgram(glProgram_);
    GlUtilities.glCheck("GLES20.glUseProgram(glProgram_)");
  }

  public void setUniform(final String uniformName,
                         final int value) {
    PhenixAssert.phenixAssert(glProgram_ != -1, "Attempted to set uniform on shader program that has been released");
    final int previousProgram = getCurrentProgram();
    activate();
    final int uniformLocation = GLES20.glGetUniformLocation(glProgram_, uniformName);
    GlUtilities.glCheck("GLES20.glGetUniformLocation(glProgram_, name)");
    // An unknown name yields location -1, and GL ignores a uniform set at -1, so a misspelled
    // uniform has no effect instead of raising an error.
    GLES20.glUniform1i(uniformLocation, value);
    GlUtilities.glCheck("GLES20.glUniform1i(uniformLocation, value)");
    GLES20.glUseProgram(previousProgram);
    GlUtilities.glCheck("GLES20.glUseProgram(previousProgram)");
  }

  public void setVertexAttribute(final String attributeName,
                                 final Buffer buffer,
                                 final int componentSize,
                                 final int type) {
    PhenixAssert.phenixAssert(glProgram_ != -1, "Attempted to set vertex attribute on shader program that has been released");
    final int previousProgram = getCurrentProgram();
    activate();
    final int attributeLocation = GLES20.glGetAttribLocation(glProgram_, attributeName);
    GlUtilities.glCheck("GLES20.glGetAttribLocation(glProgram_, name)");
    // GL reads client-side data from the buffer's current position, hence the rewind. Stride 0
    // means the values are tightly packed.
    buffer.position(0);
    GLES20.glVertexAttribPointer(attributeLocation, componentSize, type, false, 0, buffer);
    GlUtilities.glCheck("GLES20.glVertexAttribPointer(attributeLocation, componentSize, type, false, 0, value)");
    // Enabling is context state tied to the location, not to this program, so the array stays
    // enabled after the previous program is restored.
    GLES20.glEnableVertexAttribArray(attributeLocation);
    GlUtilities.glCheck("GLES20.glEnableVertexAttribArray(attributeLocation)");
    GLES20.glUseProgram(previousProgram);
    GlUtilities.glCheck("GLES20.glUseProgram(previousProgram)");
  }

  public void release() {
    if (glProgram_ != -1) {
      GLES20.glDeleteProgram(glProgram_);
      GlUtilities.glCheck("GLES20.glDeleteProgram(glProgram_)");
      glProgram_ = -1;
    }

    if (glShaders_ == null) {
      return;
    }

    for (final int glShader : glShaders_) {
      GLES20.glDeleteShader(glShader);
      GlUtilities.glCheck("GLES20.glDeleteShader(glShader)");
    }

    // Clearing makes a second release delete nothing. This is the list the builder passed in, so
    // the builder's list empties too.
    glShaders_.clear();
  }

  private int getCurrentProgram() {
    final int[] result = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, result, 0);
    return result[0];
  }
}
