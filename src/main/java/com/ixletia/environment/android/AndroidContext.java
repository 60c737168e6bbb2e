/*
 * Process-wide holder for the Android application context and the current media projection,
 * written by setters and read back by getters; every accessor synchronizes on the class, so a
 * value set on one thread is visible to readers on another.
 */
package com.ixletia.environment.android;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * Holds context information needed by Android to perform various tasks.
 *
 */
public final class AndroidContext {

    /**
     * Setters
     */

    public synchronized static void setContext(final Context context) {
        // Keeps the application context rather than the one passed in, so a passed Activity is not
        // retained; a null argument throws NullPointerException here.
        context_ = context.getApplicationContext();
    }

    public synchronized static void setMediaProjection(final MediaProjection mediaProjection) {
        mediaProjection_ = mediaProjection;
    }

    /**
     * Getters
     */

    public synchronized static Context getContext() {
        return context_;
    }

    public synchronized static MediaProjection getMediaProjection() {
        return mediaProjection_;
    }

    private AndroidContext() {}

    private static Context context_;
    private static MediaProjection mediaProjection_;
}
