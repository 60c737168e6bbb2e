package com.ixletia.media;

/**
 * Playback status of media device needed to give feedback
 * on the state of the rendering.
 */
public enum RenderDevicePlaybackStatus {

    /**
     * At initialization, the device is ready to receive commands to
     * initiate the playback.
     * No video is rendered at this stage.
     */
    READY,

    /**
     * Playback is starting but has no frame or PTS to render yet.
     */
    PLAYING,

    /**
     * Playback is playing with timestamps available.
     */
    PLAYING_WITH_TIMESTAMPS,

    /**
     * Playback is paused. The device does not render any frame.
     */
    PAUSED,

    /**
     * Unrecoverable failure with rendering
     */
    FAILED,

    /**
     * Playback has ended
     */
    ENDED,
}
