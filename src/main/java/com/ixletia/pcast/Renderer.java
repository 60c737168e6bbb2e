/*
 * Exposes a native renderer to Java: each public method calls throwIfClosed and then hands off to
 * a matching native method, passing along its result. Three listener slots are kept in fields that
 * are set and read only through synchronized accessors, so the instance lock guards them. Each
 * private on... method looks up its slot through the getter and forwards the event only when a
 * listener is set. Because those getters also call throwIfClosed, an event delivered after the
 * instance is closed goes through that check before any listener is reached.
 */
package com.ixletia.pcast;

import com.ixletia.environment.JavaObject;
import com.ixletia.environment.Logger;

/**
 * Provides methods for rendering subscribed streams to a surface.
 */
public final class Renderer
    extends JavaObject
{
    public interface DataQualityChangedCallback
    {
        public void onEvent(Renderer renderer, DataQualityStatus status, DataQualityReason reason);
    }

    public interface LastFrameRenderedReceivedCallback
    {
        public void onEvent(Renderer renderer, Object bitmap);
    }
    
    public interface VideoDisplayDimensionsChangedCallback {
        public void onEvent(Renderer renderer, Dimensions dimensions);
    }

    /**
     * Replaces any listener that was already set. Passing null clears the slot, so later data
     * quality events are dropped.
     */
    synchronized public void setDataQualityChangedCallback(final DataQualityChangedCallback callback)
    {
        throwIfClosed();

        dataQualityChangedCallback_ = callback;
    }
    
    synchronized public DataQualityChangedCallback getDataQualityChangedCallback()
    {
        throwIfClosed();

        return dataQualityChangedCallback_;
    }

    synchronized public void setLastVideoFrameRenderedReceivedCallback(final LastFrameRenderedReceivedCallback callback)
    {
        throwIfClosed();

        lastFrameRenderedReceivedCallback_ = callback;
    }

    synchronized public LastFrameRenderedReceivedCallback getLastVideoFrameRenderedReceivedCallback()
    {
        throwIfClosed();

        return lastFrameRenderedReceivedCallback_;
    }
    
    synchronized public void setVideoDisplayDimensionsChangedCallback(final VideoDisplayDimensionsChangedCallback callback) {
        throwIfClosed();

        videoDisplayDimensionsChangedCallback_ = callback;
    }
    
    synchronized public VideoDisplayDimensionsChangedCallback getVideoDisplayDimensionsChangedCallback() {
        throwIfClosed();

        return videoDisplayDimensionsChangedCallback_;
    }

    /**
     * Starts rendering subscribed media to the given surface.
     */
    public RendererStartStatus start(final VideoRenderSurface videoRenderSurface)
    {
        throwIfClosed();

        // A null wrapper is rejected here with a logged warning, and the native start is not
        // attempted.
        if (videoRenderSurface == null) {
            Logger.warn("Renderer.start() videoRenderSurface is null, returning status BAD_REQUEST");
            
            return RendererStartStatus.BAD_REQUEST;
        }

        // Only the object returned by getSurface reaches native code. For the Android wrapper this
        // is the SurfaceHolder itself.
        return startPrivate(videoRenderSurface.getSurface());
    }
    
    /**
     * Starts through the native overload that takes no surface argument, so no surface is checked
     * on this path.
     */
    public RendererStartStatus start() {
        throwIfClosed();
        
        return startPrivate();
    }

    /**
     * Stops rendering.
     */
    public void stop()
    {
        throwIfClosed();

        stopPrivate();
    }

    /**
     * Mutes audio rendering.
     */
    public void muteAudio()
    {
        throwIfClosed();

        muteAudioPrivate();
    }

    /**
     * Unmutes audio rendering.
     */
    public void unmuteAudio()
    {
        throwIfClosed();

        unmuteAudioPrivate();
    }

    /**
     * Request the last video frame that was rendered.
     */
    public void requestLastVideoFrameRendered()
    {
        throwIfClosed();

        requestLastVideoFrameRenderedPrivate();
    }
    
    public Dimensions getVideoDisplayDimensions() {
        throwIfClosed();
        
        return getVideoDisplayDimensionsPrivate();
    }

    /**
     * Only code with access to this private constructor can build an instance, and the long handle
     * is handed to JavaObject unchanged.
     */
    private Renderer(final long nativeInstance)
    {
        super(nativeInstance);
    }
    
    private native RendererStartStatus startPrivate();
    
    private native RendererStartStatus startPrivate(final Object surface);
    
    private native void stopPrivate();
    
    private native void muteAudioPrivate();
    
    private native void unmuteAudioPrivate();
    
    private native void requestLastVideoFrameRenderedPrivate();
    
    private native Dimensions getVideoDisplayDimensionsPrivate();
    
    /**
     * The lock is held only while the getter reads the slot and is released before onEvent runs.
     * Other threads can therefore swap listeners while a listener is running.
     */
    private void onDataQualityChangedCallback(final Renderer renderer, final DataQualityStatus status, final DataQualityReason reason) {
        final DataQualityChangedCallback callback = getDataQualityChangedCallback();
        
        if (callback != null) {
            callback.onEvent(renderer, status, reason);
        }
    }
    
    /**
     * The frame arrives as a plain Object. AndroidLastFrameRenderedCallback is one listener that
     * casts it to Bitmap.
     */
    private void onLastFrameRenderedReceivedCallback(final Renderer renderer, final Object bitmap) {
        final LastFrameRenderedReceivedCallback callback = getLastVideoFrameRenderedReceivedCallback();
        
        if (callback != null) {
            callback.onEvent(renderer, bitmap);
        }
    }
    
    private void onVideoDisplayDimensionsChangedCallback(final Renderer renderer, final Dimensions dimensions) {
        final VideoDisplayDimensionsChangedCallback callback = getVideoDisplayDimensionsChangedCallback();
        
        if (callback != null) {
            callback.onEvent(renderer, dimensions);
        }
    }

    /**
     * These fields start as null, and each event type is ignored until a listener is set.
     */
    private DataQualityChangedCallback dataQualityChangedCallback_;
    private LastFrameRenderedReceivedCallback lastFrameRenderedReceivedCallback_;
    private VideoDisplayDimensionsChangedCallback videoDisplayDimensionsChangedCallback_;
}
