// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// Publisher: its stream id, and its end, which ends every subscribed stream of it.
package standin.engine;

import com.ixletia.pcast.MediaStream;
import com.ixletia.pcast.Publisher;
import com.ixletia.pcast.StreamEndedReason;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(Publisher.class)
public class ShadowPublisher {
  @RealObject
  private Publisher realPublisher;

  Platform.Published published;

  @Implementation
  protected String getStreamIdPrivate() {
    return published.streamId;
  }

  @Implementation
  protected boolean hasEndedPrivate() {
    return published.status.equals("ended");
  }

  @Implementation
  protected void stopPrivate(String authenticationToken) {
    if (hasEndedPrivate()) {
      return;
    }
    published.status = "ended";
    Platform.call(realPublisher, "onPublisherEndedCallback", realPublisher, StreamEndedReason.ENDED, "");
    for (final Object subscriber : published.subscribers) {
      ((ShadowMediaStream) Shadow.extract((MediaStream) subscriber)).end(StreamEndedReason.ENDED, "");
    }
  }
}
