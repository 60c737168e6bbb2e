package com.ixletia.pcast;

import com.ixletia.environment.JavaObject;

/**
 * Represents a user media stream that can have new options applied over the lifetime of the stream.
 */
public final class UserMediaStream
    extends JavaObject
{
    /**
     * Frames arrive as Object. AndroidLastFrameCapturedCallback casts them to an Android Bitmap.
     */
    public interface LastFrameCapturedReceivedCallback
    {
        public void onEvent(UserMediaStream userMediaStream, Object bitmap);
    }

    /**
     * Null clears the callback. Shares this object's lock with the getter used during dispatch.
     */
    synchronized public void setLastVideoFrameCapturedReceivedCallback(final LastFrameCapturedReceivedCallback callback)
    {
        throwIfClosed();

        lastFrameCapturedReceivedCallback_ = callback;
    }

    synchronized public LastFrameCapturedReceivedCallback getLastVideoFrameCapturedReceivedCallback()
    {
        throwIfClosed();

        return lastFrameCapturedReceivedCallback_;
    }

    /**
     * Applies the given set of user media options to the underlying media stream.
     * @param options The user media options to apply
     */
    public void applyOptions(final UserMediaOptions options)
    {
        throwIfClosed();

        applyOptionsPrivate(options);
    }

    /**
     * Retrieves the managed MediaStream with current options applied.
     */
    public MediaStream getMediaStream()
    {
        throwIfClosed();

        return getMediaStreamPrivate();
    }

    /**
     * Returns nothing itself. In this class a captured frame reaches callers only through the
     * last-frame-captured callback.
     */
    public void requestLastVideoFrameCaptured()
    {
        throwIfClosed();

        requestLastVideoFrameCapturedPrivate();
    }

    private UserMediaStream(final long nativeInstance)
    {
        super(nativeInstance);
    }

    private native void applyOptionsPrivate(final UserMediaOptions options);
    private native MediaStream getMediaStreamPrivate();
    private native void requestLastVideoFrameCapturedPrivate();

    /**
     * Reads the callback under the lock, then calls it without holding that lock. With no callback
     * set, the frame is dropped.
     */
    private void onLastFrameCapturedReceivedCallback(final UserMediaStream userMediaStream, final Object bitmap)
    {
        final LastFrameCapturedReceivedCallback callback = getLastVideoFrameCapturedReceivedCallback();

        if (callback != null)
        {
            callback.onEvent(userMediaStream, bitmap);
        }
    }

    private LastFrameCapturedReceivedCallback lastFrameCapturedReceivedCallback_;
}
