// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// Renderer: a URI source plays through media.android.PlayerRenderDevice, a camera or screen
// source shows its own frames.
package standin.engine;

import android.view.SurfaceHolder;

import com.ixletia.media.RenderDevicePlaybackStatus;
import com.ixletia.pcast.DataQualityReason;
import com.ixletia.pcast.DataQualityStatus;
import com.ixletia.pcast.Dimensions;
import com.ixletia.pcast.Renderer;
import com.ixletia.pcast.RendererStartStatus;
import com.ixletia.pcast.StreamEndedReason;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(Renderer.class)
public class ShadowRenderer implements Platform.Held {
  @RealObject
  private Renderer realRenderer;

  ShadowMediaStream stream;
  private Object player;
  private boolean muted;

  @Implementation
  protected RendererStartStatus startPrivate(Object surface) {
    final Source source = stream.source;
    if (source.kind == Source.Kind.URI) {
      releasePlayer();
      player = Platform.construct(Platform.type("com.ixletia.media.android.PlayerRenderDevice"),
          new Class<?>[] {long.class, String.class, SurfaceHolder.class}, Platform.newHandle(), source.uri,
          (SurfaceHolder) surface);
      ((ShadowPlayerRenderDevice) Shadow.extract(player)).renderer = this;
      stream.session.renderers.add(this);
      Platform.call(player, "play");
    } else if (source.hasVideo()) {
      source.renderers.add(this);
      final Dimensions dimensions = source.dimensions();
      if (dimensions.width > 0) {
        onDimensionsChanged(dimensions);
      }
    }
    return RendererStartStatus.OK;
  }

  @Implementation
  protected RendererStartStatus startPrivate() {
    return RendererStartStatus.OK;
  }

  @Implementation
  protected void stopPrivate() {
    if (player != null) {
      Platform.call(player, "stop");
    }
    stream.source.renderers.remove(this);
  }

  @Implementation
  protected void muteAudioPrivate() {
    muted = true;
  }

  @Implementation
  protected void unmuteAudioPrivate() {
    muted = false;
  }

  @Implementation
  protected void requestLastVideoFrameRenderedPrivate() {
    final Source source = stream.source;
    Platform.call(realRenderer, "onLastFrameRenderedReceivedCallback", realRenderer,
        source.renderers.contains(this) ? source.lastFrame() : null);
  }

  @Implementation
  protected Dimensions getVideoDisplayDimensionsPrivate() {
    return stream.source.dimensions();
  }

  void onDimensionsChanged(Dimensions dimensions) {
    if (!realRenderer.isClosed()) {
      Platform.call(realRenderer, "onVideoDisplayDimensionsChangedCallback", realRenderer, dimensions);
    }
  }

  void onPlaybackStatusChanged(RenderDevicePlaybackStatus status) {
    if (realRenderer.isClosed()) {
      return;
    }
    if (status == RenderDevicePlaybackStatus.PLAYING) {
      Platform.call(realRenderer, "onDataQualityChangedCallback", realRenderer, DataQualityStatus.ALL,
          DataQualityReason.NONE);
    } else if (status == RenderDevicePlaybackStatus.FAILED) {
      Platform.call(realRenderer, "onDataQualityChangedCallback", realRenderer, DataQualityStatus.NO_DATA,
          DataQualityReason.NONE);
    }
  }

  void onPermanentFailure(String message) {
    stream.end(StreamEndedReason.FAILED, message);
  }

  void releasePlayer() {
    if (player != null) {
      Platform.call(player, "release");
      player = null;
      stream.session.renderers.remove(this);
    }
  }

  @Override
  public void drop() {
    releasePlayer();
    stream.source.renderers.remove(this);
  }
}
