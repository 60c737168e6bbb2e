package com.ixletia.media.android;

/**
 * Interface for a media renderer that will receive data from
 * the C++ layer to display to an Android surface view.
 *
 */
public interface IPlayerRenderDevice {

    /**
     * Initiates the playback
     */
    void play();

    /**
     * Stop playback. The device will be in a state to resume at any time
     * by simply calling play.
     */
    void stop();

    /**
     * Release all resources
     */
    void release();
}
