// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// UserMediaStream: its source, the options applied to it and its last captured frame.
package standin.engine;

import com.ixletia.pcast.MediaStream;
import com.ixletia.pcast.UserMediaOptions;
import com.ixletia.pcast.UserMediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(UserMediaStream.class)
public class ShadowUserMediaStream implements Platform.Held {
  @RealObject
  private UserMediaStream realUserMediaStream;

  Source source;
  MediaStream mediaStream;

  @Implementation
  protected void applyOptionsPrivate(UserMediaOptions options) {
    source.apply(options);
  }

  @Implementation
  protected MediaStream getMediaStreamPrivate() {
    return mediaStream;
  }

  @Implementation
  protected void requestLastVideoFrameCapturedPrivate() {
    Platform.call(realUserMediaStream, "onLastFrameCapturedReceivedCallback", realUserMediaStream,
        source.lastFrame());
  }

  @Override
  public void drop() {
    source.stop();
  }
}
