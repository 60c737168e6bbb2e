// Stand-in for the SDK's native library: what the engine holds for one PCast.
package standin.engine;

import com.ixletia.pcast.PCast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Session implements Platform.Held {
  final List<Source> sources = new CopyOnWriteArrayList<>();
  final List<ShadowRenderer> renderers = new CopyOnWriteArrayList<>();
  PCast pcast;
  String sessionId;
  Object networkConnectionStatus;

  /** Stops every grabber and player that this PCast started. */
  void stopAll() {
    for (final Source source : sources) {
      source.stop();
    }
    for (final ShadowRenderer renderer : renderers) {
      renderer.releasePlayer();
    }
  }

  @Override
  public void drop() {
    stopAll();
  }
}
