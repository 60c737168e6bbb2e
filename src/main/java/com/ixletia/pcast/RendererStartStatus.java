package com.ixletia.pcast;

/**
 * The result status of a renderer start attempt.
 */
public enum RendererStartStatus
{
    /**
     * The renderer was successfully started.
     */
    OK,

    /**
     * The renderer failed to start because the request could not be accepted.
     */
    BAD_REQUEST,

    /**
     * The renderer failed to start because of a conflict.
     */
    CONFLICT,

    /**
     * The renderer failed to start.
     */
    FAILED,

    /**
     * No response was received.
     */
    TIMEOUT,
}
