/*
 * Adapts the frame-captured listener to Android by casting the untyped frame to Bitmap; onEvent is
 * final, so every subclass receives only onBitmapEvent calls.
 */
package com.ixletia.pcast.android;

import android.graphics.Bitmap;

import com.ixletia.pcast.UserMediaStream;

public abstract class AndroidLastFrameCapturedCallback
    implements UserMediaStream.LastFrameCapturedReceivedCallback
{
    public abstract void onBitmapEvent(final UserMediaStream userMediaStream, final Bitmap bitmap);

    @Override
    public final void onEvent(final UserMediaStream userMediaStream, final Object bitmap)
    {
        // A null frame reaches onBitmapEvent as null, while any object that is not a Bitmap throws
        // ClassCastException here.
        onBitmapEvent(userMediaStream, (Bitmap)bitmap);
    }
}
