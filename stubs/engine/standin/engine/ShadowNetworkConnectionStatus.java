// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// NetworkConnectionStatus: logs each new connection type.
package standin.engine;

import com.ixletia.network.NetworkConnectionType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixletia.os.event.android.NetworkConnectionStatus")
public class ShadowNetworkConnectionStatus {
  @Implementation
  protected void networkConnectionTypeChanged(NetworkConnectionType value) {
    Platform.log("INFO", "Network connection type changed to [" + value + "]");
  }
}
