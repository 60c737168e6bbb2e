package com.ixletia.media.android;

import android.view.SurfaceHolder;

import com.ixletia.environment.JavaObject;
import com.ixletia.environment.Logger;
import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.RenderDevicePlaybackStatus;

/**
 * Proxy class for the render device that will provide the
 * actual implementation<br>
 * <br>
 * This is meant to ensure no NullPointerException is thrown when calling
 * <code>release</code> or <code>stop</code> before <code>play</code> and
 * also handle the case where <code>play</code> is called multiple times
 * without <code>stop</code> or <code>release</code>.<br>
 * <br>
 * Basically this class guarantees a consistent behavior and robustness
 * against lifecycle calls from the native layer at the cost of a few
 * method calls to effectively start or stop the renderer.
 *
 */
/* package */ final class PlayerRenderDevice extends JavaObject implements IPlayerRenderDevice, IRenderDeviceListener {

    /*
    * Implementation of exposed interface
     */

    /**
     * Constructor
     * @param javaPointer the C++ hook
     * @param url the url to set
     * @param surfaceHolder to use
     */
    public PlayerRenderDevice(final long javaPointer, final String url, final SurfaceHolder surfaceHolder) {
        super(javaPointer);

        url_ = url;
        surfaceHolder_ = surfaceHolder;
    }

    /**
     * Start actual playback of the stream and bridge event to the
     * native layer.<br>
     * If this method is called multiple time consecutively, the original
     * implementation received is properly cleaned up.
     */
    @Override
    public synchronized void play() {
        Logger.debug("PlayerRenderDevice.play");


        // Cleanup previous state
        ensureStoppedAndReleased();

        // Every play() builds a fresh implementation after any previous one was stopped and
        // released above, so repeated play() calls never leave two implementations running.
        renderDeviceImplementation_ = PlayerRenderDeviceFactory.createPlayerRenderDevice(this, url_, surfaceHolder_);
        renderDeviceImplementation_.play();
    }

    /**
     * Stops playback.
     */
    @Override
    public synchronized void stop() {
        Logger.debug("PlayerRenderDevice.stop");


        ensureStoppedAndReleased();
    }

    /**
     * Releases all the resources used by the render device implementation.
     */
    @Override
    public synchronized void release() {
        Logger.debug("PlayerRenderDevice.release");

        ensureStoppedAndReleased();
        // Only release() clears the holder; stop() keeps it so a later play() can reuse the same
        // surface.
        surfaceHolder_ = null;
    }

    /*
     * IRenderDeviceListener
     */

    /**
     * Called when the status change on the renderer
     * @param status the new status
     */
    @Override
    public void onPlaybackStatusChanged(final RenderDevicePlaybackStatus status) {
        // Not synchronized, so events reach the native side without waiting for a play, stop or
        // release in progress.
        onPlaybackStatusChangedNative(status);
    }

    /**
     * Called when a permanent failure occurs and the playback
     * is no longer possible
     * @param e the failure as an exception
     */
    @Override
    public void onPermanentFailure(final Exception e) {
        // Only the exception's toString() is passed to native code, not its stack trace; a null
        // exception throws here.
        onPermanentFailureNative(e.toString());
    }

    /**
     * Called when a permanent failure occurs and the playback
     * is no longer possible
     * @param msg the failure as an error message
     */
    @Override
    public void onPermanentFailure(final String msg) {
        onPermanentFailureNative(msg);
    }

    /*
     * Private methods
     */

    private native void onPlaybackStatusChangedNative(final RenderDevicePlaybackStatus status);

    private native void onPermanentFailureNative(final String msg);

    /**
     * Stop, then release, then drop the reference. With no implementation this does nothing, which
     * is what lets stop() and release() run before play(). Callers already hold the monitor; the
     * lock is reentrant.
     */
    private final synchronized void ensureStoppedAndReleased() {
        if (renderDeviceImplementation_ != null) {
            renderDeviceImplementation_.stop();
            renderDeviceImplementation_.release();
            renderDeviceImplementation_ = null;
        }
    }

    private final String url_;
    private SurfaceHolder surfaceHolder_;
    private IPlayerRenderDevice renderDeviceImplementation_;
}
