package com.ixletia.media;

/**
 * Interface to render device events in Java space
 *
 */
public interface IRenderDeviceListener {

    /**
     * Called when the status change on the renderer
     * @param status the new status
     */
    void onPlaybackStatusChanged(final RenderDevicePlaybackStatus status);

    /**
     * Called when a permanent failure occurs and the playback
     * is no longer possible
     * @param e the failure as an exception
     */
    void onPermanentFailure(final Exception e);

    /**
     * Called when a permanent failure occurs and the playback
     * is no longer possible
     * @param msg the failure as an error message
     */
    void onPermanentFailure(final String msg);
}
