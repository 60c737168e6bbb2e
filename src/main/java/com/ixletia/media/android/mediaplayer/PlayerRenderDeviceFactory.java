/*
 * Public entry point that builds the package-private MediaPlayer-backed device and only reorders
 * the arguments. Preparation has already begun when the device is returned.
 */
package com.ixletia.media.android.mediaplayer;

import android.view.SurfaceHolder;

import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.android.IPlayerRenderDevice;

public final class PlayerRenderDeviceFactory {
  public static IPlayerRenderDevice createAndroidMediaPlayerRenderDevice(final IRenderDeviceListener renderDeviceListener,
                                                                         final String mediaUri,
                                                                         final SurfaceHolder surfaceHolder) {
    return new PlayerRenderDevice(mediaUri, surfaceHolder, renderDeviceListener);
  }
}
