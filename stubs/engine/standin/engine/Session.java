// Stand-in for the SDK's native library: what the engine holds for one PCast.
package standin.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Session {
  final List<Source> sources = new CopyOnWriteArrayList<>();
  final List<ShadowRenderer> renderers = new CopyOnWriteArrayList<>();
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
}
