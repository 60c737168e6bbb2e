// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// media.android.PlayerRenderDevice: its playback status and failures reach the renderer that
// created it.
package standin.engine;

import com.ixletia.media.RenderDevicePlaybackStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixletia.media.android.PlayerRenderDevice")
public class ShadowPlayerRenderDevice {
  ShadowRenderer renderer;

  @Implementation
  protected void onPlaybackStatusChangedNative(RenderDevicePlaybackStatus status) {
    Platform.log("INFO", "Player status [" + status + "]");
    if (renderer != null) {
      renderer.onPlaybackStatusChanged(status);
    }
  }

  @Implementation
  protected void onPermanentFailureNative(String msg) {
    Platform.log("ERROR", "Player failed: " + msg);
    if (renderer != null) {
      renderer.onPermanentFailure(msg);
    }
  }
}
