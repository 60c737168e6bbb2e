/*
 * Adapts the frame-rendered listener to Android by casting the untyped frame to Bitmap and passing
 * it to the abstract onBitmapEvent.
 */
package com.ixletia.pcast.android;

import android.graphics.Bitmap;

import com.ixletia.pcast.Renderer;

public abstract class AndroidLastFrameRenderedCallback
    implements Renderer.LastFrameRenderedReceivedCallback
{
    public abstract void onBitmapEvent(final Renderer renderer, final Bitmap bitmap);

    @Override
    public final void onEvent(final Renderer renderer, final Object bitmap)
    {
        onBitmapEvent(renderer, (Bitmap)bitmap);
    }
}
