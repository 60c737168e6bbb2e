package com.ixletia.pcast;

/**
 * An enumeration of possible reasons for a stream ended event.
 */
public enum StreamEndedReason
{
    /**
     * Indication that the content ended normally (not because of a failure).
     */
    ENDED,

    /**
     * Indication that the content failed to realize.
     */
    FAILED,

    /**
     * Indication that the content has been censored.
     */
    CENSORED,

    /**
     * Indication that the content is undergoing a server side maintenance.
     */
    MAINTENANCE,

    /**
     * Indication that the content failed because of capacity.
     */
    CAPACITY,

    /**
     * Indication that the content stopped because the application is in the background.
     */
    APP_BACKGROUND,

    /**
     * A custom reason as defined by the server.
     */
    CUSTOM
}
