/*
 * Wraps a SurfaceHolder as the render target for Renderer.start, and returns the holder itself as
 * the surface object.
 */
package com.ixletia.pcast.android;

import android.view.SurfaceHolder;

import com.ixletia.pcast.VideoRenderSurface;

public final class AndroidVideoRenderSurface implements VideoRenderSurface {

    public AndroidVideoRenderSurface(final SurfaceHolder surfaceHolder) {
        // Rejecting null here means getSurface never returns null for this wrapper.
        if (surfaceHolder == null)
        {
            throw new IllegalArgumentException("SurfaceHolder cannot be null");
        }

        surfaceHolder_ = surfaceHolder;
    }

    @Override
    public Object getSurface() {
        return surfaceHolder_;
    }

    private final SurfaceHolder surfaceHolder_;

}
