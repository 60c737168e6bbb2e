/*
 * Assembles a PlayerRenderDevice for an HLS URL: it creates an HlsRendererBuilder and a Handler on
 * the main looper and passes both to the device. It then sets up the builder with the device as
 * its sample-source, video and audio event listener, plus the app context, URL, user agent and the
 * same handler. prepare() is called last, so the builder is fully set up before the posted build
 * runs on the main thread.
 */
package com.ixletia.media.android.exoplayer;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.ixletia.environment.android.AndroidContext;
import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.android.IPlayerRenderDevice;

/**
 * Factory class for instantiating IRenderDevice implementations that is running the Android Exo
 * video player.
 * 
 */
public final class PlayerRenderDeviceFactory
{
    // constants ----------------------
    private static final String USER_AGENT = "IxleTia (Android " +
        Build.VERSION.RELEASE + "; ExoPlayer " + "1.5.10" + ")";

    // Class static methods -----------
    public static IPlayerRenderDevice createAndroidExoPlayerRenderDevice(
        final IRenderDeviceListener renderDeviceListener,
        final String url,
        final SurfaceHolder surfaceHolder)
    {
        final HlsRendererBuilder renderBuilder =
            new HlsRendererBuilder();
        @SuppressWarnings("resource")
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        @SuppressWarnings("resource")
        final PlayerRenderDevice playerRenderDevice = new PlayerRenderDevice(
            url,
            surfaceHolder,
            mainHandler,
            renderBuilder,
            renderDeviceListener);

        // The device must exist before the builder can take it as listener, so the builder is set
        // up after construction.
        renderBuilder
            .withHlsSampleSourceEventListener(playerRenderDevice)
            .withVideoTrackRendererEventListener(playerRenderDevice)
            .withAudioTrackRendererEventListener(playerRenderDevice)
            .withContext(AndroidContext.getContext())
            .withUrl(url)
            .withUserAgent(USER_AGENT)
            .withMainHandler(mainHandler);

        // Only posts to the main handler; the renderers are built later, and progress reaches
        // renderDeviceListener.
        playerRenderDevice.prepare();

        return playerRenderDevice;
    }
}
