// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// MediaStreamTrack: its kind and enabled flag.
package standin.engine;

import com.ixletia.pcast.MediaStreamTrack;
import com.ixletia.pcast.MediaType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaStreamTrack.class)
public class ShadowMediaStreamTrack {
  MediaType kind;
  private boolean enabled = true;

  static MediaStreamTrack create(MediaType kind) {
    final MediaStreamTrack track = Platform.create(MediaStreamTrack.class);
    ((ShadowMediaStreamTrack) Shadow.extract(track)).kind = kind;
    return track;
  }

  @Implementation
  protected void setEnabledPrivate(boolean value) {
    enabled = value;
  }

  @Implementation
  protected boolean isEnabledPrivate() {
    return enabled;
  }
}
