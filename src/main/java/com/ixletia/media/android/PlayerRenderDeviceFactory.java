/*
 * Chooses the render device implementation at runtime. It probes for ExoPlayer by loading its
 * library-info class through reflection and reading a static version constant; a version at or
 * above the minimum selects the ExoPlayer-based factory. A missing class, a missing field, an
 * inaccessible field or a version below the minimum falls back to the MediaPlayer-based factory.
 * That factory is reached only on devices at API level 21 or above; below that an
 * UnsupportedOperationException goes to the caller.
 */
package com.ixletia.media.android;

import android.os.Build;
import android.view.SurfaceHolder;

import com.ixletia.environment.Logger;
import com.ixletia.media.IRenderDeviceListener;

import java.lang.reflect.Field;

/**
 * Factory to create a player render device instance.
 * Create the adequate implementation based on the
 * ExoPlayer availability
 */
/* package */ final class PlayerRenderDeviceFactory {

    /**
     * Minimum supported ExoPlayer version (1.5.10)
     */
    private static final int MIN_SUPPORTED_EXOPLAYER_VERSION = 1005010;

    /**
     * Minimum API level accepted for standard MediaPlayer class.
     */
    private static final int MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER = 21;

    /**
     *
     * @param listener receiving playback event - not null
     * @param url - not null
     * @param holder - not null
     * @return a new ExoPlayer or MediaPlayer based render device
     */
    public static IPlayerRenderDevice createPlayerRenderDevice(final IRenderDeviceListener listener,
                                                               final String url,
                                                               final SurfaceHolder holder) {
        // Reflection lets this class load and run when ExoPlayer is not on the classpath; the
        // probe uses the loader that loaded this factory.
        final ClassLoader classLoader = PlayerRenderDeviceFactory.class.getClassLoader();

        try {
            final Class<?> exoPlayerLibraryInfoClass = classLoader.loadClass("com.google.android.exoplayer.ExoPlayerLibraryInfo");
            final Field exoPlayerVersionField = exoPlayerLibraryInfoClass.getField("VERSION_INT");
            // VERSION_INT is a static field, so getInt takes null as the instance.
            final int exoPlayerVersion = exoPlayerVersionField.getInt(null);

            // For example, a reported 1005009 is below 1005010 and goes to MediaPlayer, while
            // 1005010 or higher uses ExoPlayer.
            if (exoPlayerVersion < MIN_SUPPORTED_EXOPLAYER_VERSION) {
                Logger.warn("ExoPlayer installed version is [" + exoPlayerVersion +
                        "], which is lower than required [" + MIN_SUPPORTED_EXOPLAYER_VERSION +
                        "]. Falling back on MediaPlayer");
                return createMediaPlayerBasedRenderDevice(listener, url, holder);
            }

            Logger.debug("Found ExoPlayer version [" + exoPlayerVersion + "]");
            return com.ixletia.media.android.exoplayer.PlayerRenderDeviceFactory.createAndroidExoPlayerRenderDevice(listener, url, holder);
        } catch (final NoSuchFieldException e) {
            // Fall back on default implementation
            Logger.warn("Unable to determine ExoPlayer version (field not found). Will fall back on MediaPlayer.");
        } catch (final IllegalAccessException e) {
            // Fall back on default implementation
            Logger.warn("Unable to determine ExoPlayer version (illegal access). Will fall back on MediaPlayer.");
        } catch (final ClassNotFoundException e) {
            // Fall back on default implementation
            Logger.warn("ExoPlayer is not available. Will fall back on MediaPlayer.");
        }

        // Reached after any of the three caught exceptions; the MediaPlayer path below can still
        // throw.
        return createMediaPlayerBasedRenderDevice(listener, url, holder);
    }

    private static IPlayerRenderDevice createMediaPlayerBasedRenderDevice(final IRenderDeviceListener listener,
                                                                          final String url,
                                                                          final SurfaceHolder holder) {
        final int currentApiLevel = Build.VERSION.SDK_INT;

        // For example, API level 19 fails here, so a device below 21 without a suitable ExoPlayer
        // gets no render device and the exception reaches the caller of createPlayerRenderDevice.
        if (currentApiLevel < MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER) {
            Logger.error("Attempting to use MediaPlayer fallback on device with API level [" + currentApiLevel +
                    "]. Minimum required is [" + MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER + "]");
            throw new UnsupportedOperationException("MediaPlayer fallback is not supported for API level [" +
                    currentApiLevel + "]" +
                    ", minimum is [" + MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER + "]. Deploy your app with ExoPlayer");
        }

        return com.ixletia.media.android.mediaplayer.PlayerRenderDeviceFactory.createAndroidMediaPlayerRenderDevice(listener, url, holder);
    }
}
