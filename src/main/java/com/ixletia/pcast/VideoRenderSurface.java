package com.ixletia.pcast;

/**
 * Supplies the platform surface object that a renderer draws to.
 */
public interface VideoRenderSurface
{
    /**
     * Renderer.start passes this value on as is, with no null check.
     */
    public Object getSurface();
}
