/*
 * Compiles shader sources one at a time into a list of shader objects, then links them into a
 * ShaderProgram. Each withShaderSourceString call returns the builder for chaining. On a compile
 * error it throws at once and deletes only the failed shader. buildShaderProgram throws on a link
 * failure after deleting the program. The built ShaderProgram receives this builder's own list, so
 * it takes over deleting the shaders.
 */
package com.ixletia.media.opengl.android;

import android.opengl.GLES20;

import com.ixletia.environment.Logger;

import java.util.ArrayList;

final class ShaderProgramBuilder {
  private final ArrayList<Integer> glShaders_ = new ArrayList<Integer>();

  public ShaderProgramBuilder() {
  }

  public ShaderProgramBuilder withShaderSourceString(final int shaderType,
                                                     final String sourceString) {
    final int glShader = GLES20.glCreateShader(shaderType);
    GlUtilities.glCheck("GLES20.glCreateShader(shaderType)");
    GLES20.glShaderSource(glShader, sourceString);
    GlUtilities.glCheck("GLES20.glShaderSource(glShader, source)");
    GLES20.glCompileShader(glShader);
    GlUtilities.glCheck("GLES20.glCompileShader(glShader)");

    final int[] compileStatus = new int[1];
    GLES20.glGetShaderiv(glShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
    // The info log belongs to the shader object, so it is read before the shader is deleted.
    if (compileStatus[0] != GLES20.GL_TRUE) {
      final String infoLog = GLES20.glGetShaderInfoLog(glShader);
      GlUtilities.glCheck("GLES20.glGetShaderInfoLog(glShader)");
      GLES20.glDeleteShader(glShader);
      GlUtilities.glCheck("GLES20.glDeleteShader(glShader)");
      Logger.error("Shader compilation failed: " + infoLog);
      throw new RuntimeException("Shader compilation failed");
    }

    glShaders_.add(glShader);

    return this;
  }

  public ShaderProgram buildShaderProgram() {
    final int glShaderProgram = GLES20.glCreateProgram();
    GlUtilities.glCheck("GLES20.glCreateProgram()");
    for (final int glShader : glShaders_) {
      GLES20.glAttachShader(glShaderProgram, glShader);
      GlUtilities.glCheck("GLES20.glAttachShader(glShaderProgram, glShader)");
    }
    GLES20.glLinkProgram(glShaderProgram);
    GlUtilities.glCheck("GLES20.glLinkProgram(glShaderProgram)");

    final int[] linkStatus = new int[1];
    GLES20.glGetProgramiv(glShaderProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
    if (linkStatus[0] != GLES20.GL_TRUE) {
      final String infoLog = GLES20.glGetProgramInfoLog(glShaderProgram);
      GlUtilities.glCheck("GLES20.glGetProgramInfoLog(glShaderProgram)");
      GLES20.glDeleteProgram(glShaderProgram);
      GlUtilities.glCheck("GLES20.glDeleteProgram(glShaderProgram)");
      Logger.error("Shader program link failed: " + infoLog);
      throw new RuntimeException("Shader program link failed");
    }

    // The validation status is not queried; only a GL error raised by the call itself is logged.
    GLES20.glValidateProgram(glShaderProgram);
    GlUtilities.glCheck("GLES20.glValidateProgram(glShaderProgram)");

    // Detaching after linking leaves the linked program intact. The shaders stay alive in the list
    // until ShaderProgram.release deletes them.
    for (final int glShader : glShaders_) {
      GLES20.glDetachShader(glShaderProgram, glShader);
      GlUtilities.glCheck("GLES20.glDetachShader(glShaderProgram, glShader)");
    }

    return new ShaderProgram(glShaderProgram, glShaders_);
  }
}
