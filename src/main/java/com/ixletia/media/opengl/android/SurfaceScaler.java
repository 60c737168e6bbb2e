/*
 * Provides a Surface that producers draw frames into, then redraws each frame, scaled to the
 * target size, onto an output surface through its own rendering context. The constructor makes
 * that context current to build the shader program and the external texture behind the source
 * Surface, then releases the context. Each new frame calls onFrameAvailable, which latches the
 * frame into the texture, draws a full-viewport quad and swaps buffers. onFrameAvailable and
 * release are synchronized on the same object, so release waits for a frame that is being drawn.
 */
package com.ixletia.media.opengl.android;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.ixletia.environment.Logger;

import java.nio.ByteBuffer;

public final class SurfaceScaler implements SurfaceTexture.OnFrameAvailableListener {
  
  // Basic vertex shader
  private static final String VERTEX_SHADER_SOURCE = 
      "attribute vec4 vertexPosition;\n" +
          "attribute vec2 vertexTextureCoordinates;\n" +
          "varying vec2 textureCoordinates;\n" +
          "void main()\n" +
          "{\n" +
          "    gl_Position = vertexPosition;\n" +
          "    textureCoordinates = vertexTextureCoordinates;\n" +
          "}\n";

  // Basic fragment shader that copies the texture directly to its output
  private static final String FRAGMENT_SHADER_SOURCE =
      "#extension GL_OES_EGL_image_external : require\n" +
          "precision mediump float;\n" +
          "uniform samplerExternalOES texture;\n" +
          "varying vec2 textureCoordinates;\n" +
          "void main()\n" +
          "{\n" +
          "    gl_FragColor = texture2D(texture, textureCoordinates);\n" +
          "}\n";
  
  // A full square, triangle-strip
  private final float[] VERTICES = {-1.0f, 1.0f, -0.0f, 1.0f, 1.0f, -0.0f, -1.0f, -1.0f, -0.0f, 1.0f, -1.0f,
    -0.0f};

  /**
   * Four u,v pairs, one per vertex and in the same order as VERTICES, so vertex (-1, 1) samples
   * texture coordinate (0, 0).
   */
  private final float[] TEXTURE_COORDINATES = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f}; 

  private final int width_;
  private final int height_;
  private final int targetWidth_;
  private final int targetHeight_;
  
  /**
   * Built once from the arrays above and passed to setVertexAttribute on every frame.
   */
  private final ByteBuffer triStripVerticesBuffer_;
  private final ByteBuffer textureCoordinatesBuffer_;

  private Surface sourceSurface_;
  private SurfaceTexture sourceSurfaceTexture_;
  /**
   * GL name of the texture behind sourceSurfaceTexture_; each draw binds it as
   * GL_TEXTURE_EXTERNAL_OES.
   */
  private int sourceTextureGlName_;
  
  private SurfaceRenderingContext renderingContext_;

  private ShaderProgram shaderProgram_;

  public SurfaceScaler(Surface surface, int width, int height, int targetWidth, int targetHeight, int nativeVisualId) {
    width_ = width;
    height_ = height;
    targetWidth_ = targetWidth;
    targetHeight_ = targetHeight;
    
    triStripVerticesBuffer_ = GlUtilities.bufferFromFloatArray(VERTICES);
    textureCoordinatesBuffer_ = GlUtilities.bufferFromFloatArray(TEXTURE_COORDINATES);
    
    // GL calls need a current context, so the context is activated before the program and texture
    // are created.
    renderingContext_ = new SurfaceRenderingContext(surface, nativeVisualId);
    renderingContext_.activate();
   
    shaderProgram_ = new ShaderProgramBuilder()
      .withShaderSourceString(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_SOURCE)
      .withShaderSourceString(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_SOURCE)
      .buildShaderProgram();
    
    createSourceSurface(width, height);
    renderingContext_.deactivate();
    
    // The listener is set only after setup is finished and the context is released, so no frame is
    // drawn half-initialized.
    sourceSurfaceTexture_.setOnFrameAvailableListener(this);
  }

  private void createSourceSurface(int width, int height) {
    int[] glTextures = new int[1];
    
    GLES20.glGenTextures(1, glTextures, 0);
    GlUtilities.glCheck("glGenTextures(1, glTextures, 0)");
    
    sourceTextureGlName_ = glTextures[0];
    sourceSurfaceTexture_ = new SurfaceTexture(sourceTextureGlName_);
    // Sets the size of the buffers producers write into; the draw then scales them to the target
    // size through the viewport.
    sourceSurfaceTexture_.setDefaultBufferSize(width, height);
    sourceSurface_ = new Surface(sourceSurfaceTexture_);
  }
  
  @Override
  public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
    try {
      if (renderingContext_ == null) {
        Logger.error("SurfaceScaler.onFrameAvailable: Rendering context is not initialized");
        return;
      }
      
      renderingContext_.activate();
      // Latches the newest frame into the external texture, which requires this context to be
      // current.
      surfaceTexture.updateTexImage();
      
      // The quad always fills the viewport, so a 1280x720 source with a 640x360 target is drawn at
      // half size in each direction.
      GLES20.glViewport(0, 0, targetWidth_, targetHeight_);
      GlUtilities.glCheck("glViewport(0, 0, targetWidth_, targetHeight_)");      
      
      GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
      GlUtilities.glCheck("glClearColor(0.0f, 0.0f, 0.0f, 1.0f)");
      
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      GlUtilities.glCheck("glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT)");
      
      shaderProgram_.activate();
      // by default glActiveTexture selects texture0, but adding this anyway
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GlUtilities.glCheck("glActiveTexture(GLES20.GL_TEXTURE0)");
      
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, sourceTextureGlName_);
      GlUtilities.glCheck("glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, " +
          "sourceTextureGlName_)");
      
      // 12 floats at 3 components each give the 4 vertices that glDrawArrays draws below.
      shaderProgram_.setVertexAttribute("vertexPosition", triStripVerticesBuffer_, 3 /* 3d vertices*/, GLES20.GL_FLOAT);
      shaderProgram_.setVertexAttribute("vertexTextureCoordinates", textureCoordinatesBuffer_, 2, GLES20.GL_FLOAT);
      // Sampler unit 0 matches the GL_TEXTURE0 unit the texture was bound to above.
      shaderProgram_.setUniform("texture", 0);
      
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
      GlUtilities.glCheck("glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");
      
      renderingContext_.swapBuffers();
      GLES20.glUseProgram(0);
      GlUtilities.glCheck("glUseProgram(0)");
      renderingContext_.deactivate();
    } catch (Exception e) {
      Logger.error("Caught Exception in onFrameAvailable(): " + Log.getStackTraceString(e));
      // Releases the context on failure too, so it is not left current on this thread.
      renderingContext_.deactivate();
    }
  }
  
  public final Surface getSurface() {
    // Returns null after release.
    return sourceSurface_;
  }
  
  /**
   * Clears the listener before the texture is released. Fields are nulled, so a second call does
   * nothing. Waits for a frame that is being drawn.
   */
  public synchronized void release() {
    if (sourceSurfaceTexture_ != null) {
      sourceSurface_.release();
      sourceSurface_ = null;
      
      sourceSurfaceTexture_.setOnFrameAvailableListener(null);
      sourceSurfaceTexture_.release();
      sourceSurfaceTexture_ = null;
    }
    
    if (shaderProgram_ != null) {
      shaderProgram_.release();
      shaderProgram_ = null;
    }
    
    if (renderingContext_ != null) {
      renderingContext_.release();
      renderingContext_ = null;
    }
  }  
}
