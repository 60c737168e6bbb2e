/*
 * Creates PCast and PCastAdmin instances for Android by storing the Context in AndroidContext
 * before calling the matching PCastFactory method. The environment overloads pass the string
 * through unchanged. The media projection accessors read and write AndroidContext.
 */
package com.ixletia.pcast.android;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.ixletia.environment.android.AndroidContext;
import com.ixletia.pcast.PCast;
import com.ixletia.pcast.PCastAdmin;
import com.ixletia.pcast.PCastFactory;

public final class AndroidPCastFactory {
    private AndroidPCastFactory() {
    }

    public static PCast createPCast(final Context context)
    {
        // The Context is stored first so it is already in AndroidContext by the time
        // PCastFactory.createPCast runs.
        AndroidContext.setContext(context);
        return PCastFactory.createPCast();
    }

    public static PCast createPCast(final Context context, final String environment)
    {
        AndroidContext.setContext(context);
        return PCastFactory.createPCast(environment);
    }

    public static PCastAdmin createPCastAdmin(final Context context)
    {
        AndroidContext.setContext(context);
        return PCastFactory.createPCastAdmin();
    }

    public static PCastAdmin createPCastAdmin(final Context context, final String environment)
    {
        AndroidContext.setContext(context);
        return PCastFactory.createPCastAdmin(environment);
    }

    /**
     * Stores the projection in AndroidContext instead of in this class, and getMediaProjection
     * reads it back from there.
     */
    public static void setMediaProjection(final MediaProjection mediaProjection)
    {
        AndroidContext.setMediaProjection(mediaProjection);
    }

    public static MediaProjection getMediaProjection()
    {
        return AndroidContext.getMediaProjection();
    }

    private static MediaProjection mediaProjection_;
}
